/*
 * Exercises the sleep playback service directly through its local binder; each test starts from a
 * service already playing the ringtone_1003 resource. From there it checks stopping, pausing for
 * audio focus, phone calls and headset changes, the preference switches, and a quick change of
 * source. The media shadow gives each source an hour, so playback never ends on its own during a
 * test. The main looper is idled so that preparation finishes before the assertions.
 */
package com.quarinor.babylamp.model.nurse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.quarinor.babylamp.R;
import com.quarinor.babylamp.model.nurse.audio.RingtoneLoader;
import com.quarinor.babylamp.model.nurse.audio.SleepService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class SleepServiceTest {

    private ServiceController<SleepService> controller;
    private SleepService service;
    private SleepService.LocalBinder binder;

    @Before
    public void setUp() {
        // the media engine: every source plays for an hour (the shadow's looping would restart it
        // with a second start each round)
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
        // The binder comes from onBind without bindService; idling after playUri lets the player
        // finish preparing and start.
        controller = Robolectric.buildService(SleepService.class).create();
        service = controller.get();
        binder = (SleepService.LocalBinder) service.onBind(new Intent());
        binder.playUri(RingtoneLoader.buildResourceUri(service, R.raw.ringtone_1003));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    @Test
    public void playsARingtoneUntilStopped() {
        assertTrue(service.isPlaying());
        binder.stopPlayback();
        assertFalse(service.isPlaying());
    }

    @Test
    public void pausesWhileFocusIsLostOrACallIsActiveAndResumesAfter() {
        // The listener from the service's last focus request is called by hand to simulate focus
        // changes.
        Context app = RuntimeEnvironment.getApplication();
        AudioManager.OnAudioFocusChangeListener focus = shadowOf((AudioManager) app
                .getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest().listener;
        // A transient loss pauses playback and a regain resumes it.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(service.isPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(service.isPlaying());

        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Setting the call state on the shadow notifies the service's phone listener: ringing
        // pauses playback and idle resumes it.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(service.isPlaying());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(service.isPlaying());
    }

    @Test
    public void unpluggingAWiredHeadsetKeepsItPaused() {
        Context app = RuntimeEnvironment.getApplication();
        // A becoming-noisy broadcast pauses playback, and a later headset-plug broadcast with
        // state 0 must not resume it.
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(service.isPlaying());
    }

    @Test
    public void switchesTurnedOffAreHeededAndTheServiceEndsWithNothingLeftListening() {
        Context app = RuntimeEnvironment.getApplication();
        // Both switches are turned off after playback has started, so their effect is checked when
        // playback stops and when the service is destroyed.
        app.getSharedPreferences("sharedPref_20170322", Context.MODE_PRIVATE).edit()
                .putBoolean("handle_audio_focus", false)
                .putBoolean("handle_headset_plug_audio_focus", false).commit();
        // With the focus switch off, stopping abandons no focus listener.
        binder.stopPlayback();
        assertNull(shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE))
                .getLastAbandonedAudioFocusListener());
        // After destroy, the telephony shadow has no event flags left, so no phone listener
        // remains registered.
        controller.destroy();
        assertEquals(PhoneStateListener.LISTEN_NONE, shadowOf((TelephonyManager) app
                .getSystemService(Context.TELEPHONY_SERVICE)).getEventFlags());
        // a service started with the headset switch off ends as well
        controller = Robolectric.buildService(SleepService.class).create();
        controller.destroy();
    }

    @Test
    public void aNewSourceWhileTheLastIsStillPreparingPlays() {
        // the player throws, as a phone's does, when it is stopped before it is prepared
        ShadowMediaPlayer.setCreateListener((player, shadow) ->
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
        // Only players created after the create listener is set fail on invalid-state calls. The
        // second URI is given while the first is still preparing, since no idle comes between
        // them, and playback must still be running once the looper runs.
        binder.playUri(RingtoneLoader.buildResourceUri(service, R.raw.ringtone_1004));
        binder.playUri(RingtoneLoader.buildResourceUri(service, R.raw.ringtone_1005));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(service.isPlaying());
    }
}
