package com.quarinor.update;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.FileProvider;

import com.quarinor.account.AccountTestBase;
import com.quarinor.library.permission.PermissionsActivity;
import com.quarinor.standin.UpdateServer;
import com.quarinor.update.network.AppVersionManager;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Starts the update server stand-in at the address the app is set to, on a folder of its own.
 */
public abstract class UpdateTestBase extends AccountTestBase {
    @Rule
    public TemporaryFolder published = new TemporaryFolder();
    private UpdateServer updateServer;
    private boolean stopped;

    @Before
    public void startUpdateServer() throws Exception {
        updateServer = new UpdateServer(8430, published.getRoot());
        updateServer.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionsActivity.PERMISSIONS);
        // one phone storage for all tests
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(System.getProperty("java.io.tmpdir"), "update-storage"));
        // the downloads go to the app's private storage, new for each test: the downloader and the file
        // provider's roots are taken afresh from this test's app
        Field downloader = AppVersionManager.class.getDeclaredField("instance");
        downloader.setAccessible(true);
        downloader.set(null, null);
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @After
    public void stopUpdateServer() {
        if (!stopped) {
            updateServer.stop();
            stopped = true;
        }
    }

    /** Puts a file and its release notes in the server's folder. */
    protected byte[] publish(String name, String content, int size, String notes) throws IOException {
        StringBuilder body = new StringBuilder(content);
        while (body.length() < size) {
            body.append('#');
        }
        byte[] bytes = body.toString().getBytes(StandardCharsets.US_ASCII);
        Files.write(new File(published.getRoot(), name).toPath(), bytes);
        Files.write(new File(published.getRoot(), name + ".txt").toPath(), notes.getBytes(StandardCharsets.UTF_8));
        return bytes;
    }

    /** Creates the activity the given one started last. */
    protected static Activity startNext(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(activityClass(next), next).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
