package com.quarinor.babylamp.model.nurse.audio;

import android.content.Context;

import com.quarinor.babylamp.model.nurse.audio.player.core.BasePlaybackController;

/**
 * Playback controller that routes focus-style requests back to the running SleepService, looked up
 * each time since it may be gone.
 */
class SleepPlaybackController extends BasePlaybackController {

    private SleepPreferences preferences;

    SleepPlaybackController(Context context) {
        super(context);
    }

    /**
     * Invoked by the base class; the field is assigned here and not in the constructor, which runs
     * after super.
     */
    @Override
    protected void createPreferences(Context context) {
        preferences = new SleepPreferences(context);
    }

    @Override
    protected boolean isReady() {
        return preferences.isReady();
    }

    @Override
    protected boolean isPaused() {
        return preferences.isPaused();
    }

    @Override
    protected boolean isLooping() {
        return preferences.isLooping();
    }

    @Override
    protected boolean isSeekable() {
        return true;
    }

    @Override
    protected boolean isStopped() {
        return preferences.isStopped();
    }

    /**
     * Pauses the service only when onResumeRequested set wasPlaying, then clears the flag so it
     * acts once.
     */
    @Override
    protected void onPauseRequested() {
        super.onPauseRequested();

        // Restore playback only if it was interrupted by onResumeRequested
        SleepService service = SleepService.getInstance();
        if (service != null && wasPlaying) {
            wasPlaying = false;
            service.pause();
        }
    }

    /**
     * Records that playback was active before acting, so a later onPauseRequested knows to
     * respond.
     */
    @Override
    protected void onResumeRequested() {
        SleepService service = SleepService.getInstance();
        if (service != null && service.isPlaying()) {
            wasPlaying = true;
            service.resume();
        }
    }

    @Override
    protected void onStopRequested() {
        SleepService service = SleepService.getInstance();
        if (service != null && service.isPlaying()) {
            service.resume();
        }
    }

    @Override
    protected void onSeekRequested() {
        SleepService service = SleepService.getInstance();
        if (service != null) {
            service.pause();
        }
    }

    @Override
    public void startPlayback() {
        super.startPlayback();

        SleepService service = SleepService.getInstance();
        if (service != null && !service.isPlaying())
            service.pause();
    }

    /**
     * Marks the service keep-alive after every stop through this controller.
     */
    @Override
    public void stopPlayback() {
        super.stopPlayback();

        SleepService service = SleepService.getInstance();
        if (service != null)
            service.setKeepAlive(true);
    }
}
