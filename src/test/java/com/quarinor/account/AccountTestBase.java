package com.quarinor.account;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quarinor.standin.AccountServer;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the account server stand-in at the address the app is set to, and drives screens.
 */
public abstract class AccountTestBase {
    protected AccountServer server;

    @Before
    public void startServer() throws Exception {
        // the preferences singleton keeps the first test's context: start each test afresh
        java.lang.reflect.Field instance = com.quarinor.account.store.AccountPreferences.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        server = new AccountServer(8421);
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, while the server answers on other threads. */
    protected static void await(Callable<Boolean> condition) throws Exception {
        await(condition, () -> "condition not reached");
    }

    protected static void await(Callable<Boolean> condition, Callable<String> failure) throws Exception {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        assertTrue(failure.call(), condition.call());
    }

    protected static void awaitToast(final int resId) throws Exception {
        await(() -> string(resId).equals(ShadowToast.getTextOfLatestToast()), () -> "toast: " + ShadowToast.getTextOfLatestToast());
    }

    protected static String string(int resId) {
        return RuntimeEnvironment.getApplication().getString(resId);
    }

    /** The shown view with that id; hidden fragments keep views with the same ids. */
    protected static View find(View view, int id) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            View found = find(((android.view.ViewGroup) view).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    protected static View find(Activity activity, int id) {
        return find(activity.getWindow().getDecorView(), id);
    }

    /** Types into the field with that id (a TextField or an EditText). */
    protected static void type(Activity activity, int id, String text) {
        View view = find(activity, id);
        EditText edit = view instanceof EditText ? (EditText) view
                : (EditText) ((android.view.ViewGroup) view).getChildAt(0);
        edit.setText(text);
    }

    protected static void click(Activity activity, int id) {
        find(activity, id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) find(activity, id)).getText().toString();
    }

    /** Registers a user through the server as the register screen does. */
    protected void register(String phone, String password) throws Exception {
        com.quarinor.account.manager.CloudApiManager api = com.quarinor.account.manager.CloudApiManager.getInstance();
        final Object[] answer = new Object[1];
        api.requestVerifyCode(phone, true, response -> answer[0] = response);
        await(() -> answer[0] != null);
        answer[0] = null;
        api.registerV1(phone, server.lastCode(phone), password, "Mia", response -> answer[0] = response);
        await(() -> answer[0] != null);
    }
}
