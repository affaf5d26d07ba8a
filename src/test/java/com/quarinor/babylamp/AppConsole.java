/*
 * Runs the app interactively inside a single Robolectric JUnit test. The run method starts the
 * account and update servers, seeds the update directory, powers on a lamp, binds the app's
 * services and launches the launcher activity. It then loops over stdin lines that a daemon thread
 * supplies. Between commands, step advances the main looper and clock, draws the shown windows,
 * fires due alarms and calls follow, which mirrors activity starts, finishes and permission
 * prompts onto this class's own activity stack. The stack, the parallel startIntents list and the
 * home flag are shared state that start, follow, roots and command keep in step. After each
 * command the screen is settled and its visible view tree printed.
 */
package com.quarinor.babylamp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.quarinor.account.AccountSdk;
import com.quarinor.library.permission.PermissionsActivity;
import com.quarinor.standin.AccountServer;
import com.quarinor.standin.Lamp;
import com.quarinor.standin.UpdateServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The app in its host: starts the stand-in servers, the Application and the launcher activity, keeps
 * the main looper running and reads commands on stdin (see README). Run: mvn -q test-compile exec:exec@app
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppConsole {
    /**
     * Activity controllers in start order, with the last one as the top. Index i here matches
     * index i in startIntents, so start and follow always add to and remove from both lists
     * together.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * The intent each stacked activity was built with. When that activity finishes, receiveResult
     * hands its result to the activity below under this same intent.
     */
    private final List<Intent> startIntents = new ArrayList<>();
    /**
     * The permission request already granted. getLastRequestedPermission keeps returning the same
     * request, so without this follow would answer it again on every step.
     */
    private ShadowActivity.PermissionsRequest answered;
    /**
     * The most recently started activity, which follow uses to drain the for-result record of each
     * start. It is not cleared when that activity finishes.
     */
    private Activity lastActivity;
    /**
     * Main/launcher intent limited to the app's package, reused by "launch" when the stack is
     * empty.
     */
    private Intent launcher;
    /** The phone's home screen is in front; the app's activities stay, stopped. */
    private boolean home;
    /** Where the shown windows are drawn each step, as the phone draws them each frame. */
    private Canvas frame;

    /**
     * Runs this class through JUnit from a plain main, prints the trace of each failure and exits
     * with 0 only when the test passed.
     */
    public static void main(String[] args) {
        Result result = new JUnitCore().run(AppConsole.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // windows take the size they ask for and stay on the screen, as the phone's window manager places them
        System.setProperty("robolectric.windowManager.useRequestedSize", "true");
        // The port is 8421 unless the account.port system property sets another.
        new AccountServer(Integer.getInteger("account.port", 8421)).start();
        File updates = Files.createTempDirectory("updates").toFile();
        // Each update file is written with a .txt file next to it holding its notes, and the
        // UpdateServer serves this directory. The package is 512 KiB of zero bytes.
        Files.write(new File(updates, "BabyLamp-1.0.4-4.apk").toPath(), new byte[512 * 1024]);
        Files.write(new File(updates, "BabyLamp-1.0.4-4.apk.txt").toPath(), "Gentler sunrise alarms".getBytes("UTF-8"));
        // The firmware file holds its version on the first line, then 2000 '#' characters: a
        // string of 2000 NUL chars is built and each NUL is replaced by '#'.
        Files.write(new File(updates, "lamp-1.3.bin").toPath(), ("1.3\n" + new String(new char[2000]).replace('\0', '#')).getBytes("UTF-8"));
        Files.write(new File(updates, "lamp-1.3.bin.txt").toPath(), "Smoother breathing scene".getBytes("UTF-8"));
        new UpdateServer(Integer.getInteger("update.port", 8430), updates).start();
        // the user has allowed storage, where downloads are saved
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionsActivity.PERMISSIONS);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AccountSdk.setDebugMode(Boolean.getBoolean("debug"));
        // With -Dbluetooth=off the adapter stays disabled until the app sends
        // ACTION_REQUEST_ENABLE, which follow answers by enabling it.
        if (!"off".equals(System.getProperty("bluetooth"))) {
            BluetoothAdapter.getDefaultAdapter().enable();
        }
        Lamp lamp = new Lamp("C0:FF:EE:00:00:01", "PHILAM");
        // Battery level defaults to 5 and firmware to "1.0" unless the lamp.battery and
        // lamp.firmware properties are set.
        lamp.setBatteryLevel(Integer.getInteger("lamp.battery", 5));
        lamp.setFirmwareVersion(System.getProperty("lamp.firmware", "1.0"));
        lamp.powerOn();
        // Services are registered before the first activity starts, so its bindService calls get
        // the binders.
        bindServices();
        launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        start(launcher);
        // At end of input or on a read error the reader adds "quit", which ends the loop below.
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"))) {
                for (String line; (line = in.readLine()) != null; ) {
                    lines.put(line);
                }
            } catch (Exception ignored) {
                // end of input
            }
            lines.add("quit");
        });
        reader.setDaemon(true);
        reader.start();
        settle();
        print();
        while (true) {
            // Waiting at most 50 ms for a line means an idle console still advances the app by 50
            // ms per turn, so its timers and animations keep running.
            String line = lines.poll(50, TimeUnit.MILLISECONDS);
            if (line == null) {
                step(50);
                continue;
            }
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            if (line.equals("quit")) {
                break;
            }
            // A failing command is printed with "! " and the loop carries on; the screen is still
            // settled and printed.
            try {
                command(line);
            } catch (Exception e) {
                System.out.println("! " + e);
            }
            settle();
            print();
        }
    }

    private void command(String line) throws Exception {
        // The split stops at three words so that for "type @id/NAME TEXT" the spaces inside TEXT
        // stay in words[2].
        String[] words = line.split(" ", 3);
        switch (words[0]) {
            case "screen":
                // "screen" does nothing itself; the settle and print after every command show the
                // screen.
                break;
            case "tap":
                // substring(4) leaves a leading space before the target, which find trims. A tap
                // is a down and an up at the view's centre with no hold.
                touch(find(line.substring(4)), .5f, .5f, .5f, .5f, 0);
                break;
            case "drag":
                // The last four tokens are the fractional coordinates and everything between the
                // command and them is the target. For example, "drag Volume 0.1 0.5 0.9 0.5" finds
                // "Volume" and drags across 80% of its width at mid-height.
                String[] at = line.split(" +");
                int n = at.length;
                touch(find(String.join(" ", Arrays.copyOfRange(at, 1, n - 4))), Float.parseFloat(at[n - 4]),
                        Float.parseFloat(at[n - 3]), Float.parseFloat(at[n - 2]), Float.parseFloat(at[n - 1]), 0);
                break;
            case "hold":
                // Holding for twice the long-press timeout makes the press cross that timeout
                // before the finger lifts.
                touch(find(line.substring(5)), .5f, .5f, .5f, .5f, 2L * ViewConfiguration.getLongPressTimeout());
                break;
            case "launch":
                // When the app is already in front with activities, launch does nothing.
                if (stack.isEmpty()) {
                    start(launcher); // the start clears home
                } else if (home) {
                    home = false; // the app's task comes back to the front
                    stack.get(stack.size() - 1).restart().resume();
                }
                break;
            case "type":
                // If the named view is a container rather than an EditText, the first EditText
                // inside it is filled. When no text is given, the field is cleared.
                View field = find(words[1]);
                if (!(field instanceof EditText)) {
                    field = firstEditText(field);
                }
                ((EditText) field).setText(words.length > 2 ? words[2] : "");
                break;
            case "back":
                // the phone's back key, pressed and released in the top window
                List<View> shown = roots();
                if (!shown.isEmpty()) {
                    // The last root is the topmost window, since roots lists dialogs after the
                    // activity.
                    View window = shown.get(shown.size() - 1);
                    long now = SystemClock.uptimeMillis();
                    window.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
                    window.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
                }
                break;
            case "wait":
                // Each round sleeps 80 ms here and 20 ms inside step while advancing the looper by
                // 100 ms, so real time and app time stay close. For example, "wait 1.5" runs 15
                // rounds.
                for (double ms = Double.parseDouble(words[1]) * 1000; ms > 0; ms -= 100) {
                    Thread.sleep(80); // the time passes on this machine too, for the app's timers (java.util.Timer)
                    step(100);
                }
                break;
            case "shot":
                shot(words[1]);
                break;
            default:
                System.out.println("! commands: screen, tap TEXT|@id/NAME, drag TEXT|@id/NAME X1 Y1 X2 Y2, hold TEXT|@id/NAME, "
                        + "type @id/NAME TEXT, back, wait SECONDS, shot FILE.png, launch, quit");
        }
    }

    /**
     * A finger put down on the view at (x1, y1), held for holdMs, moved in small steps to (x2, y2) and
     * lifted; the points are fractions of the view's size. The events go through its window.
     */
    private void touch(View view, float x1, float y1, float x2, float y2, long holdMs) {
        // Events go to the root view so the window's own dispatch routes them, as a real touch
        // would. Positions are the view's location in the window plus a fraction of its size.
        View window = view.getRootView();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // A tap or hold has no move steps, so i runs 0..1: a down, then an up at the same point. A
        // drag has 20 moves, so i runs 0..21.
        int steps = x1 == x2 && y1 == y2 ? 0 : 20;
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i <= steps + 1; i++) {
            // f is 0 at the down, then 1/20 up to 1 over the moves, and min(i, steps) keeps it at
            // 1 for the up. For example, i=21 gives 20/20 = 1.
            float f = steps == 0 ? 0 : Math.min(i, steps) / (float) steps;
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(),
                    i == 0 ? MotionEvent.ACTION_DOWN : i <= steps ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP,
                    at[0] + view.getWidth() * (x1 + (x2 - x1) * f), at[1] + view.getHeight() * (y1 + (y2 - y1) * f), 0);
            window.dispatchTouchEvent(event);
            event.recycle();
            // After the down the looper idles holdMs+10, so a hold outlasts the long-press timeout
            // before any move or up; every later event gets 10 ms. Drawing after each event lets
            // scrolling views advance.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(i == 0 ? holdMs + 10 : 10));
            draw();
        }
    }

    /** As the system does, creates the app's declared services for those who bind to them. */
    @SuppressWarnings("unchecked")
    private void bindServices() throws Exception {
        // Each manifest service is built and created, and its onBind binder is registered for the
        // component name, so the app's bindService calls connect to it.
        Application app = RuntimeEnvironment.getApplication();
        for (ServiceInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
            ComponentName name = new ComponentName(app, info.name);
            Service service = Robolectric.buildService((Class<? extends Service>) Class.forName(info.name)).create().get();
            shadowOf(app).setComponentNameAndServiceForBindService(name, service.onBind(new Intent().setComponent(name)));
        }
    }

    /** Runs the looper and the clock for ms, letting background threads work meanwhile. */
    private void step(long ms) throws InterruptedException {
        // The real sleep is capped at 20 ms so background threads can post their results, while
        // the looper's clock moves the full ms. follow runs last, so activities started by the
        // work just run are created in the same step.
        Thread.sleep(Math.min(ms, 20));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        draw();
        fireDueAlarms();
        follow();
    }

    /** Draws the shown windows, which carries on their views' animated scrolls (computeScroll). */
    private void draw() {
        // The canvas is made once from the display metrics of the configured qualifiers (360x640
        // dp at xxhdpi, 3x, so 1080x1920 px) and reused on every call.
        if (frame == null) {
            DisplayMetrics screen = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
            frame = new Canvas(Bitmap.createBitmap(screen.widthPixels, screen.heightPixels, Bitmap.Config.ARGB_8888));
        }
        for (View root : roots()) {
            root.draw(frame);
        }
    }

    /** As the system does, sends the alarm whose time (on this machine's clock) has come. */
    private void fireDueAlarms() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm next = alarms.peekNextScheduledAlarm();
        // The alarm's time is compared with the real clock, not the looper's. At most one alarm
        // fires per step; a second due alarm fires on a later step.
        if (next != null && next.triggerAtTime <= System.currentTimeMillis()) {
            alarms.fireAlarm(next);
        }
    }

    /** Lets pending work (and answers from the servers) arrive without moving the clock far. */
    private void settle() throws InterruptedException {
        // 15 steps of 10 ms advance the looper 150 ms and sleep about 150 ms of real time.
        for (int i = 0; i < 15; i++) {
            step(10);
        }
    }

    /** Creates the activities that were started and drops the ones that finished. */
    private void follow() {
        // Every branch that acts continues the loop. One call can therefore start several
        // activities, answer a prompt and unwind finished ones, and it returns only when none of
        // these is left.
        while (true) {
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null) {
                // the host records each start twice: also drop its for-result twin
                shadowOf(lastActivity).getNextStartedActivityForResult();
                if (BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(intent.getAction())) {
                    BluetoothAdapter.getDefaultAdapter().enable(); // the user accepts the system's prompt
                } else if (intent.hasCategory(Intent.CATEGORY_HOME)) {
                    if (!home && !stack.isEmpty()) {
                        stack.get(stack.size() - 1).pause().stop(); // the phone's home screen comes to the front
                    }
                    home = true;
                } else if (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                    start(intent); // a permission request is answered below
                }
                continue;
            }
            ShadowActivity.PermissionsRequest asked = stack.isEmpty() ? null : shadowOf(top()).getLastRequestedPermission();
            if (asked != null && asked != answered) {
                // the user allows what the system's prompt asks
                answered = asked;
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
                // The zero-filled array reports each permission as PERMISSION_GRANTED, whose value
                // is 0.
                int[] results = new int[asked.requestedPermissions.length];
                top().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
                continue;
            }
            // Searches from the top down for the highest finishing activity.
            int i = stack.size() - 1;
            while (i >= 0 && !stack.get(i).get().isFinishing()) {
                i--; // finished activities below the top are destroyed too
            }
            if (i >= 0) {
                boolean wasTop = i == stack.size() - 1;
                Activity done = stack.get(i).get();
                (wasTop && !home ? stack.remove(i).pause().stop() : stack.remove(i)).destroy();
                Intent started = startIntents.remove(i);
                // The result goes to the new top only when the finished activity was the top. The
                // new top is resumed unless the home screen is in front.
                if (wasTop && !stack.isEmpty()) {
                    shadowOf(top()).receiveResult(started, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
                    if (!home) {
                        stack.get(stack.size() - 1).restart().resume();
                    }
                }
                continue;
            }
            return;
        }
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) {
        ComponentName component = intent.getComponent();
        // An implicit intent is resolved through the package manager. If nothing resolves, only a
        // message is printed and nothing is stacked.
        if (component == null) {
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            if (info == null) {
                System.out.println("! no activity for " + intent);
                return;
            }
            component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        }
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(component.getClassName());
            // The current top is paused and stopped before the new activity is set up, unless
            // going home already stopped it.
            if (!stack.isEmpty() && !home) {
                stack.get(stack.size() - 1).pause().stop();
            }
            home = false; // a start brings the app's task to the front
            // setup takes the new activity through create, start and resume and makes it visible.
            stack.add(Robolectric.buildActivity(type, intent).setup());
            lastActivity = top();
            startIntents.add(intent);
        } catch (ClassNotFoundException e) {
            System.out.println("! not an activity of this app: " + intent);
        }
    }

    private Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    /**
     * Returns the windows back to front: the top activity's decor, then each showing dialog
     * without duplicates. It is empty while the home screen is in front.
     */
    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        if (home) {
            return roots;
        }
        if (!stack.isEmpty()) {
            roots.add(top().getWindow().getDecorView());
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && !roots.contains(dialog.getWindow().getDecorView())) {
                roots.add(dialog.getWindow().getDecorView());
            }
        }
        return roots;
    }

    /** The view with the id (@id/NAME) or text in the top window (a dialog is modal). */
    private View find(String target) {
        // Only the last root is searched, so while a dialog shows only its views can be found. A
        // miss throws, and the command loop prints it.
        List<View> roots = roots();
        View found = roots.isEmpty() ? null : find(roots.get(roots.size() - 1), target.trim());
        if (found == null) {
            throw new IllegalArgumentException("nothing shown matches " + target);
        }
        return found;
    }

    private View find(View view, String target) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (target.startsWith("@id/") ? target.equals(idOf(view))
                : view instanceof TextView && target.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), target);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Depth-first search for the first EditText; visibility is not checked, and the result is null
     * when there is none.
     */
    private EditText firstEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = firstEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Returns null for views without an id, or whose id has no resource entry, which makes
     * getResourceEntryName throw. Such views print and match without an id.
     */
    private static String idOf(View view) {
        try {
            return view.getId() == View.NO_ID ? null : "@id/" + view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Prints the top activity's name, or the home or empty state, then each window with "--
     * dialog" before every window after the first, and last the latest toast text.
     */
    private void print() {
        System.out.println("== " + (home ? "(home screen)" : stack.isEmpty() ? "(no activity)" : top().getClass().getSimpleName()));
        List<View> roots = roots();
        for (int i = 0; i < roots.size(); i++) {
            if (i > 0) {
                System.out.println("-- dialog");
            }
            print(roots.get(i), "", null);
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        System.out.flush();
    }

    /**
     * A view that is not VISIBLE or has no on-screen rect is skipped with all its children.
     * Children keep the same indent, so the output is flat. fieldId carries the nearest ancestor's
     * id, so an EditText without an id is listed under its container's id, which type can then
     * use.
     */
    private void print(View view, String indent, String fieldId) {
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        String id = idOf(view);
        if (view instanceof EditText) {
            EditText edit = (EditText) view;
            System.out.println(indent + "[" + edit.getText() + "] " + (edit.getHint() == null ? "" : "(" + edit.getHint() + ") ")
                    + (id != null ? id : fieldId != null ? fieldId : ""));
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + "\"" + ((TextView) view).getText() + "\"" + (id != null ? " " + id : "")
                    + (view.isEnabled() ? "" : " (disabled)"));
        } else if (id != null && (view.isClickable() || view.isLongClickable())) {
            System.out.println(indent + id);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent, id != null ? id : fieldId);
            }
        }
    }

    private void shot(String file) throws Exception {
        // The activity's decor is drawn at the origin, then each dialog root is drawn translated
        // to its position on the screen.
        View decor = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        for (View root : roots().subList(1, roots().size())) {
            canvas.save();
            int[] at = new int[2];
            root.getLocationOnScreen(at);
            canvas.translate(at[0], at[1]);
            root.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file);
    }
}
