/*
 * Robolectric tests of DragLayout, built by hand with a menu frame and a MainContentLayout as its
 * two children. A listener records each opened and closed callback in order. The tests drive the
 * layout with open() and with touch events sent to the main content, the layout or the window
 * root. They then pump the slide animation with settle() and check the status, the main content's
 * left edge and the recorded events.
 */
package com.quarinor.library.widget.dragview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The side menu opens, closes and follows a drag.
 */
@RunWith(RobolectricTestRunner.class)
public class DragLayoutTest {
    private DragLayout drag;
    private MainContentLayout main;
    /**
     * Callback order across a whole test; cleared only by JUnit making a new instance per test.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        drag = new DragLayout(activity);
        drag.addView(new FrameLayout(activity));
        main = new MainContentLayout(activity);
        drag.addView(main);
        // The children are added in code, so the call that inflation would make after adding
        // children is made here.
        drag.onFinishInflate();
        main.setDragLayout(drag);
        drag.setOnLayoutDragingListener(new DragLayout.LayoutDragListener() {
            @Override
            public void onDragOffsetChanged(float offset) {
            }

            @Override
            public void onDragOpened() {
                events.add("opened");
            }

            @Override
            public void onDragClosed() {
                events.add("closed");
            }
        });
        activity.setContentView(drag);
        // Runs pending layout so getWidth() is known before the tests compute positions from it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the frames of the slide animation. */
    private void settle() {
        // Sixty steps of 16 ms cover 960 ms. computeScroll is called after each step so the slide
        // moves one frame at a time until it comes to rest.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drag.computeScroll();
        }
    }

    /**
     * Every event of one gesture shares the down time. The event time is the current uptime, so
     * the idleFor pauses between moves set the gesture's speed. y is fixed at 300.
     */
    private static MotionEvent touch(long down, int action, float x) {
        return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, 300, 0);
    }

    @Test
    public void opensClosesAndFollowsADrag() {
        drag.open();
        settle();
        assertEquals(DragLayout.Status.Open, drag.getStatus());
        // Open places the main content at 80% of the layout width; a width of 1000 gives a left
        // edge of 800.
        assertEquals((int) (drag.getWidth() * 0.8f), main.getLeft());

        // a tap on the main content closes the open menu
        long down = SystemClock.uptimeMillis();
        // Sent to the main content itself, as a tap with no movement between down and up.
        main.dispatchTouchEvent(touch(down, MotionEvent.ACTION_DOWN, 900));
        main.dispatchTouchEvent(touch(down, MotionEvent.ACTION_UP, 900));
        settle();
        assertEquals(DragLayout.Status.Close, drag.getStatus());
        assertEquals(0, main.getLeft());

        // a drag to the right opens it
        down = SystemClock.uptimeMillis();
        drag.dispatchTouchEvent(touch(down, MotionEvent.ACTION_DOWN, 100));
        // Twelve moves from 150 to 700, 50 px and 10 ms apart, then release at 700.
        for (int x = 150; x <= 700; x += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            drag.dispatchTouchEvent(touch(down, MotionEvent.ACTION_MOVE, x));
        }
        drag.dispatchTouchEvent(touch(down, MotionEvent.ACTION_UP, 700));
        settle();
        assertEquals(DragLayout.Status.Open, drag.getStatus());
        // One entry per state change: open(), then the tap, then the drag.
        assertEquals(java.util.Arrays.asList("opened", "closed", "opened"), events);
    }

    @Test
    public void aDragThroughTheWindowThatTurnsBackClosesTheMenu() {
        // Sending through the root makes the touches pass down the view tree as real input does,
        // rather than straight into DragLayout.
        View window = drag.getRootView();
        long down = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(touch(down, MotionEvent.ACTION_DOWN, 50));
        for (int x = 70; x <= 150; x += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            window.dispatchTouchEvent(touch(down, MotionEvent.ACTION_MOVE, x));
        }
        // Five moves from 50 to 150 leave the layout mid-drag, neither open nor closed.
        assertEquals(DragLayout.Status.Draging, drag.getStatus());
        // turning back to the left and letting go there
        for (int x = 140; x >= 60; x -= 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            window.dispatchTouchEvent(touch(down, MotionEvent.ACTION_MOVE, x));
        }
        window.dispatchTouchEvent(touch(down, MotionEvent.ACTION_UP, 60));
        settle();
        assertEquals(DragLayout.Status.Close, drag.getStatus());
        assertEquals(0, main.getLeft());
    }
}
