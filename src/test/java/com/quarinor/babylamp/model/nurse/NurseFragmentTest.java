/*
 * Runs the nurse tab beside a control fragment in a bare activity, with a sleep service created by
 * Robolectric and a lamp object the test powers on, to check how the tab's music, scene and timer
 * menus drive playback, the lamp and their own selected marks. Play and stop requests that the tab
 * posts on the event bus reach the service only through the subscription made in setUp. Tests that
 * need the lamp connect it first; without a connection the scenes menu goes to the panel callback
 * instead. Virtual time on the main looper drives the disk spin and the sleep countdown.
 */
package com.quarinor.babylamp.model.nurse;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quarinor.account.net.EventBus;
import com.quarinor.babylamp.R;
import com.quarinor.babylamp.db.DatabaseManager;
import com.quarinor.babylamp.model.alarm.db.SleepRingtoneDBManger;
import com.quarinor.babylamp.model.alarm.view.loopview.LoopView;
import com.quarinor.babylamp.model.bluetooth.BatteryListener;
import com.quarinor.babylamp.model.bluetooth.BleConnectionManager;
import com.quarinor.babylamp.model.nurse.audio.SleepService;
import com.quarinor.babylamp.model.nurse.bean.RingtoneUri;
import com.quarinor.babylamp.ui.callbacks.PanelCallback;
import com.quarinor.babylamp.ui.fragments.ControlFragment;
import com.quarinor.babylamp.ui.fragments.NurseFragment;
import com.quarinor.standin.Lamp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.concurrent.TimeUnit;

import io.reactivex.disposables.Disposable;

/**
 * The Nurse tab in a plain activity standing in for the home screen: it holds the control
 * fragment and forwards the tab's play/stop requests to the sleep service, as the home screen does.
 */
@RunWith(RobolectricTestRunner.class)
public class NurseFragmentTest {

    private static final String MAC = "C0:FF:EE:00:00:05";

    private ActivityController<FragmentActivity> host;
    private ServiceController<SleepService> sleep;
    private Disposable forwarding;
    private NurseFragment nurse;
    private View root;
    private Lamp lamp;
    /**
     * Counts the ensurePanelShown calls the tab makes.
     */
    private int panelShown;
    /**
     * Shadow of the most recently created media player, replaced on each creation, so checks read
     * the source of the latest playback.
     */
    private ShadowMediaPlayer lastPlayer;

    @Before
    public void setUp() {
        // the media engine: every source plays for an hour (the shadow's looping would restart it
        // with a second start each round)
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> lastPlayer = shadow);
        sleep = Robolectric.buildService(SleepService.class).create();
        // The binder comes straight from onBind, with no bindService, so the forwarding below
        // calls its playback methods directly.
        final SleepService.LocalBinder binder = (SleepService.LocalBinder) sleep.get().onBind(new Intent());
        // A request with command 100 and a URI plays that URI, command 102 stops playback, and any
        // other request, or a 100 without a URI, is ignored.
        forwarding = EventBus.getInstance().observe(RingtoneUri.class).subscribe(request -> {
            if (request.command == 100 && request.uri != null) {
                binder.playUri(request.uri);
            } else if (request.command == 102) {
                binder.stopPlayback();
            }
        });
        BleConnectionManager.getInstance().setBatteryListener(new BatteryListener() {
            @Override
            public void onBrightness(int level) {
            }

            @Override
            public void onVoltage(int voltage) {
            }
        });
        host = Robolectric.buildActivity(FragmentActivity.class).setup();
        DatabaseManager.getInstance().setContext(host.get().getApplicationContext());
        SleepRingtoneDBManger.INSTANCE.clear();
        nurse = new NurseFragment();
        nurse.setMenuCallback(new PanelCallback() {
            @Override
            public void ensurePanelShown() {
                panelShown++;
            }
        });
        // Both fragments go into the same container in one transaction; commitNow runs it at once,
        // so nurse.getView() on the next line is already inflated.
        host.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new ControlFragment(), ControlFragment.class.getSimpleName())
                .add(android.R.id.content, nurse, NurseFragment.class.getSimpleName())
                .commitNow();
        root = nurse.getView();
        // Bluetooth is switched on and the lamp powered, but nothing connects until a test calls
        // connectLamp.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        lamp = new Lamp(MAC, "PHILAM");
        lamp.powerOn();
    }

    @After
    public void tearDown() {
        // The looper is idled while the bus forwarding is still subscribed, so requests posted
        // while the activity and lamp link shut down still reach the service before it is
        // destroyed.
        host.destroy();
        BleConnectionManager.getInstance().disconnect(MAC);
        lamp.powerOff();
        idle();
        forwarding.dispose();
        sleep.destroy();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each click is followed by an idle, so posted UI work and bus events run before the caller
     * checks anything.
     */
    private void click(int id) {
        root.findViewById(id).performClick();
        idle();
    }

    private void connectLamp() {
        // The result callback is ignored; idling lets the connection complete before the test goes
        // on.
        BleConnectionManager.getInstance().connect(MAC, (code, profile) -> { });
        idle();
    }

    private static Dialog dialog() {
        // The most recently created dialog, which after a menu click is the one that menu opened.
        return ShadowDialog.getLatestDialog();
    }

    private static void clickInDialog(int id) {
        dialog().findViewById(id).performClick();
        idle();
    }

    /**
     * Opens the music dialog, marks the grid child at index and confirms.
     */
    private void chooseMusic(int index) {
        click(R.id.menu_item_music);
        RecyclerView grid = (RecyclerView) dialog().findViewById(R.id.recyclerView);
        grid.getChildAt(index).performClick();
        idle();
        clickInDialog(R.id.bt_sure);
    }

    private void chooseScene(int areaId) {
        click(R.id.menu_item_scenes);
        clickInDialog(areaId);
        clickInDialog(R.id.bt_sure);
    }

    /**
     * Sets the left and right pickers to tens and ones and confirms; the tests read setTimer(0, 2)
     * as a two-minute countdown and setTimer(0, 0) as no timer.
     */
    private void setTimer(int tens, int ones) {
        click(R.id.menu_item_timing);
        ((LoopView) dialog().findViewById(R.id.lv_left_picker)).setCurrentPosition(tens);
        ((LoopView) dialog().findViewById(R.id.lv_right_picker)).setCurrentPosition(ones);
        clickInDialog(R.id.bt_sure);
    }

    @Test
    public void sleepMusicIsChosenPlayedOnTheSpinningDiskAndToggled() {
        // Index 2 is stored as "Tone 3" and plays the ringtone_1002 resource, whose URI ends in
        // that resource's id.
        chooseMusic(2);
        assertEquals("Tone 3", SleepRingtoneDBManger.INSTANCE.queryAll().get(0).getText());
        assertEquals(String.valueOf(R.raw.ringtone_1002), lastPlayer.getSourceUri().getLastPathSegment());
        assertTrue(sleep.get().isPlaying());
        View disk = root.findViewById(R.id.rl_music_disk);
        // After two virtual seconds the disk has turned, and starting music has also marked the
        // timing menu.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNotEquals(0f, disk.getRotation(), 0.1f);
        assertTrue(root.findViewById(R.id.menu_item_timing).isSelected());

        // The switcher stops playback and the disk freezes: its rotation stays within 0.1 degrees
        // of the stopped value over two more seconds.
        click(R.id.iv_music_switcher);
        assertFalse(sleep.get().isPlaying());
        float stopped = disk.getRotation();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(stopped, disk.getRotation(), 0.1f);
        // A second click on the switcher starts playback again.
        click(R.id.iv_music_switcher);
        assertTrue(sleep.get().isPlaying());
    }

    @Test
    public void lightSceneGoesToTheLampAndStartsTheCountdown() {
        // With the lamp connected, the breath scene reaches the lamp as the bytes 2 and 15 and
        // marks both the scenes and timing menus.
        connectLamp();
        chooseScene(R.id.ll_scene_mode_breath);
        assertArrayEquals(new byte[]{2, 15}, lamp.getScene());
        assertTrue(root.findViewById(R.id.menu_item_scenes).isSelected());
        assertTrue(root.findViewById(R.id.menu_item_timing).isSelected());
    }

    @Test
    public void sleepTimerEndsTheSceneLightAndTheMusic() {
        // Trace: the timer set to 0 and 2 is still running at 119 seconds and has fired by 121,
        // which sets the lamp's brightness to 0, stops music and unmarks the scenes and timing
        // menus.
        connectLamp();
        chooseScene(R.id.ll_scene_mode_dim);
        chooseMusic(0);
        setTimer(0, 2);
        // Before the countdown ends, the lamp holds the bytes 1 and 2.
        assertArrayEquals(new byte[]{1, 2}, lamp.getScene());
        ShadowLooper.idleMainLooper(119, TimeUnit.SECONDS);
        assertTrue(sleep.get().isPlaying());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(0, lamp.getBrightness());
        assertFalse(sleep.get().isPlaying());
        assertFalse(root.findViewById(R.id.menu_item_scenes).isSelected());
        assertFalse(root.findViewById(R.id.menu_item_timing).isSelected());
    }

    @Test
    public void timerSetToNoneResetsAtOnce() {
        chooseMusic(5);
        // A timer of 0 and 0 resets within the single idle after confirming, with no wait: music
        // stops and the music and timing menus lose their marks.
        setTimer(0, 0);
        assertFalse(sleep.get().isPlaying());
        assertFalse(root.findViewById(R.id.menu_item_music).isSelected());
        assertFalse(root.findViewById(R.id.menu_item_timing).isSelected());
    }

    @Test
    public void scenesWithoutALampShowThePanelInstead() {
        // No lamp is connected here, so the scenes menu calls the panel callback once and opens no
        // dialog, which leaves the shown-dialog count unchanged.
        int dialogs = ShadowDialog.getShownDialogs().size();
        click(R.id.menu_item_scenes);
        assertEquals(1, panelShown);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void noSceneTurnsTheLampSceneOffAndSetsLevelTwo() {
        connectLamp();
        // Choosing breath a second time toggles it off, which sends the bytes 4 and 1 and sets
        // brightness 2.
        chooseScene(R.id.ll_scene_mode_breath);
        chooseScene(R.id.ll_scene_mode_breath);
        assertArrayEquals(new byte[]{4, 1}, lamp.getScene());
        assertEquals(2, lamp.getBrightness());
        assertFalse(root.findViewById(R.id.menu_item_scenes).isSelected());
    }

    @Test
    public void aLampResponseKeepsTheRunningScene() {
        connectLamp();
        chooseScene(R.id.ll_scene_mode_breath);
        connectLamp(); // the lamp answers 16 again
        // After the second connect, the timer of 3 still goes out with the breath scene's first
        // byte, 2.
        setTimer(0, 3);
        assertArrayEquals(new byte[]{2, 3}, lamp.getScene());
    }
}
