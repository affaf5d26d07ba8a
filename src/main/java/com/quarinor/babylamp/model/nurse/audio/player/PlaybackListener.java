package com.quarinor.babylamp.model.nurse.audio.player;

/**
 * 播放事件监听接口: the events SleepService forwards to its listeners.
 */
public interface PlaybackListener {

    void onTrackSelected(int index);

    void onTrackProgress(int playbackProgress, int duration);

    void onPrepared();

    void onStart();

    void onPause();

    void onResume();

    void onStop();

    void onComplete();

    void onError();
}
