/*
 * Runs sleep ringtone playback as a bound, sticky Android service and exposes itself through a
 * weakly held static instance for the playback controller. initialize creates each helper only if
 * it is missing, so calling it from both onCreate and onBind does no harm; releaseResources undoes
 * it on destroy. Player events flow from AudioPlayer into ListenerDispatcher, which passes them to
 * the listeners list. The dispatcher also turns the controller's focus handling on after a resume
 * and off after a stop, and play and stop switch it the same way before driving the player.
 */
package com.quarinor.babylamp.model.nurse.audio;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.quarinor.babylamp.model.alarm.scheduling.CollectionUtils;
import com.quarinor.babylamp.model.nurse.audio.player.PlaybackCallback;
import com.quarinor.babylamp.model.nurse.audio.player.PlaybackListener;
import com.quarinor.babylamp.model.nurse.audio.player.core.AudioPlayer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SleepService extends Service{

    /**
     * Held weakly so the static field does not keep a destroyed service alive; getInstance returns
     * null before initialize, after releaseResources, or once the service has been collected.
     */
    private static WeakReference<SleepService> instance;
    private final LocalBinder binder = new LocalBinder();
    private Handler handler;
    private SleepPlaybackController playbackController;
    private AudioPlayer audioPlayer;
    private ListenerDispatcher callback;
    private List<PlaybackListener> listeners;
    private boolean keepAlive = false;
    private SleepPreferences preferences;

    /**
     * Stops playback when posted to the handler; releaseResources drops any pending run along with
     * every other handler message.
     */
    private Runnable stopTask = new Runnable() {
        @Override
        public void run() {
            SleepService.this.stop();
        }
    };

    public static SleepService getInstance() {
        if (instance == null)
            return null;
        return instance.get();
    }

    private void releaseResources() {
        if (handler != null) {
            // Done first so that no queued task, such as stopTask, runs after the controller and
            // player below are set to null.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (playbackController != null) {
            // Deactivated before release so focus handling is switched off before the controller
            // is dropped.
            playbackController.deactivate();
            playbackController.release();
            playbackController = null;
        }
        if (callback != null) {
            callback = null;
        }
        if (audioPlayer != null) {
            audioPlayer.release();
            audioPlayer = null;
        }
        playbackController = null;
        // Clearing the instance makes getInstance return null, which the controller's callbacks
        // check before touching the service.
        instance = null;
    }

    protected void initialize() {
        instance = new WeakReference<>(this);
        if (preferences == null) {
            preferences = new SleepPreferences(this);
        }
        if (playbackController == null) {
            playbackController = new SleepPlaybackController(this);
            playbackController.setResumeOnGain(true);
        }
        if (callback == null) {
            callback = new ListenerDispatcher();
        }

        if (audioPlayer == null) {
            audioPlayer = new AudioPlayer(this, callback);
        }
        if (listeners == null)
            listeners = new ArrayList<>();

        // Bound to the looper of the thread running initialize, which is the main thread when
        // called from onCreate or onBind.
        if (handler == null)
            handler = new Handler();
    }

    /**
     * The control methods dereference the controller and player, so they only work between
     * initialize and releaseResources.
     */
    public void play(Uri source) {
        playbackController.activate();
        audioPlayer.play(source);
    }

    public void setKeepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
    }

    public boolean isPlaying() {
        return audioPlayer.isPlaying();
    }

    public void pause() {
        audioPlayer.pause();
    }

    public void resume() {
        audioPlayer.start();
    }

    public void stop() {
        // Focus handling is switched off before the player stops, the reverse of the order in
        // play.
        playbackController.deactivate();
        audioPlayer.stop();
    }

    @Override
    public IBinder onBind(Intent intent) {
        initialize();
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initialize();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseResources();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent is ignored; START_STICKY asks the system to recreate the service after it is
        // killed, possibly with a null intent.
        return START_STICKY;
    }

    /**
     * Gives bound clients direct calls into this service instance, each passed on to the matching
     * public method.
     */
    public class LocalBinder extends Binder {
        public void playUri(Uri source) {
            play(source);
        }

        public void resumePlayback() {
            resume();
        }

        public void stopPlayback() {
            stop();
        }
    }


    /**
     * Forwards player events to all registered listeners, newest first.
     */
    private class ListenerDispatcher extends PlaybackCallback {

        ListenerDispatcher() {

        }

        int listenerCount() {
            // A null or empty list counts as zero, so the loops below do nothing.
            return CollectionUtils.isNullOrEmpty(listeners) ? 0 : listeners.size();
        }

        @Override
        public void onTrackSelected(int index) {
            int size = listenerCount();
            // Walking down from the end lets a listener remove itself during its callback without
            // shifting the entries not yet called; null entries are skipped.
            for (int i = size - 1; i >= 0; --i) {
                PlaybackListener listener = listeners.get(i);
                if (listener != null)
                    listener.onTrackSelected(index);
            }
        }

        @Override
        public void onTrackProgress(int playbackProgress, int duration) {
            int size = listenerCount();
            for (int i = size - 1; i >= 0; --i) {
                PlaybackListener listener = listeners.get(i);
                if (listener != null)
                    listener.onTrackProgress(playbackProgress, duration);
            }
        }

        @Override
        public void onPrepared() {
            int size = listenerCount();
            for (int i = size - 1; i >= 0; --i) {
                PlaybackListener listener = listeners.get(i);
                if (listener != null)
                    listener.onPrepared();
            }
        }

        @Override
        public void onStart() {
            int size = listenerCount();
            for (int i = size - 1; i >= 0; --i) {
                PlaybackListener listener = listeners.get(i);
                if (listener != null)
                    listener.onStart();
            }
        }

        @Override
        public void onPause() {
            int size = listenerCount();
            for (int i = size - 1; i >= 0; --i) {
                PlaybackListener listener = listeners.get(i);
                if (listener != null)
                    listener.onPause();
            }
        }

        @Override
        public void onResume() {
            int size = listenerCount();
            for (int i = size - 1; i >= 0; --i) {
                PlaybackListener listener = listeners.get(i);
                if (listener != null)
                    listener.onResume();
            }
            // After a resume event the controller takes focus again and no longer counts it lost.
            playbackController.activate();
            playbackController.setFocusLost(false);
        }

        @Override
        public void onStop() {
            int size = listenerCount();
            for (int i = size - 1; i >= 0; --i) {
                PlaybackListener listener = listeners.get(i);
                if (listener != null)
                    listener.onStop();
            }
            // Runs after the listeners, so focus handling stops only once every listener has seen
            // the stop.
            playbackController.deactivate();
        }

        @Override
        public void onComplete() {
            int size = listenerCount();
            for (int i = size - 1; i >= 0; --i) {
                PlaybackListener listener = listeners.get(i);
                if (listener != null)
                    listener.onComplete();
            }
        }

        @Override
        public void onError() {
            int size = listenerCount();
            for (int i = size - 1; i >= 0; --i) {
                PlaybackListener listener = listeners.get(i);
                if (listener != null)
                    listener.onError();
            }
        }
    }
}
