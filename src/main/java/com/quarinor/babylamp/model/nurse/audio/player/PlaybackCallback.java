/*
 * Gives every playback event an empty default, so a subclass overrides only the events it handles;
 * beyond the events of PlaybackListener it also reports buffering progress, start and end.
 */
package com.quarinor.babylamp.model.nurse.audio.player;

/**
 * 音频播放回调: AudioPlayer reports its events here; subclasses override the ones they need.
 */
public abstract class PlaybackCallback {

    public void onTrackSelected(int index) {
    }

    public void onTrackProgress(int playbackProgress, int duration) {
    }

    public void onPrepared() {
    }

    public void onStart() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onStop() {
    }

    public void onComplete() {
    }

    public void onError() {
    }

    public void onBufferingUpdate(int percent) {
    }

    public void onBufferingStart() {
    }

    public void onBufferingEnd() {
    }
}
