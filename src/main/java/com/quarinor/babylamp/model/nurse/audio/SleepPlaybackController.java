/*
 * Adapts the base playback controller to the sleep service. The focus, headset, network and phone
 * toggles come from SleepPreferences, and each focus or call event acts on the running
 * SleepService singleton, doing nothing when none exists. The inherited paused flag links
 * onCallActive to onCallIdle, so a call only resumes what it interrupted.
 */
package com.quarinor.babylamp.model.nurse.audio;

import android.content.Context;

import com.quarinor.babylamp.model.nurse.audio.player.core.BasePlaybackController;

class SleepPlaybackController extends BasePlaybackController {

    private SleepPreferences preferences;

    SleepPlaybackController(Context context) {
        super(context);
    }

    @Override
    protected void onAttach(Context context) {
        // The is...Enabled overrides dereference preferences, so they rely on this having run
        // first.
        preferences = new SleepPreferences(context);
    }

    @Override
    protected boolean isFocusEnabled() {
        return preferences.isAudioFocusEnabled();
    }

    @Override
    protected boolean isHeadsetFocusEnabled() {
        return preferences.isHeadsetPlugFocusEnabled();
    }

    @Override
    protected boolean isNetworkFocusEnabled() {
        return preferences.isNetworkChangeHandled();
    }

    @Override
    protected boolean isNetworkChangeIgnored() {
        // Fixed to true regardless of preferences.
        return true;
    }

    @Override
    protected boolean isPhoneFocusEnabled() {
        return preferences.isPhoneComeFocusEnabled();
    }

    /**
     * Resumes the service only when onCallActive set paused, then clears the flag so it acts once.
     */
    @Override
    protected void onCallIdle() {
        super.onCallIdle();

        // Restore playback only if it was interrupted by onCallActive
        SleepService service = SleepService.getInstance();
        if (service != null && paused) {
            paused = false;
            service.resume();
        }
    }

    /**
     * Records that playback was active before acting, so a later onCallIdle knows to respond.
     */
    @Override
    protected void onCallActive() {
        SleepService service = SleepService.getInstance();
        if (service != null && service.isPlaying()) {
            paused = true;
            service.pause();
        }
    }

    @Override
    protected void onFocusLost() {
        SleepService service = SleepService.getInstance();
        if (service != null && service.isPlaying()) {
            service.pause();
        }
    }

    @Override
    protected void onFocusRegained() {
        SleepService service = SleepService.getInstance();
        // Resumes whenever a service exists, unlike onFocusLost, which only pauses a service that
        // is playing.
        if (service != null) {
            service.resume();
        }
    }

    @Override
    public void activate() {
        super.activate();

        SleepService service = SleepService.getInstance();
        // On activation, starts the player if it is not already playing.
        if (service != null && !service.isPlaying())
            service.resume();
    }

    @Override
    public void deactivate() {
        super.deactivate();

        SleepService service = SleepService.getInstance();
        // Turning off focus handling marks the service to stay alive rather than stopping it.
        if (service != null)
            service.setKeepAlive(true);
    }
}
