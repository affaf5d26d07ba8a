package com.quarinor.babylamp.model.nurse.audio.player.core;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.PowerManager;

import com.quarinor.babylamp.model.nurse.audio.player.PlaybackCallback;

/**
 * 播放器实现类
 */
public class AudioPlayer {

    private Context context;
    private Uri dataUri;
    // 播放器状态
    private volatile int playState = 0; // 0 idle; 1 initialized; 2 prepared; 3 started; 4 paused; 5 completed; -1 Error;
    // 预期播放状态
    private volatile int targetState = 0; //0 idle; 3 start; 4 pause; 5 completed; -1 Error

    // 音频播放器
    private MediaPlayer mediaPlayer;
    private boolean looping = true;// 播放完成后是否自动重播

    private int pendingSeek = 0; // 需要seek的位置(播放器就绪后才会seek)

    private int bufferPercent = 0; // 当前缓冲进度(百分比)

    // 音频播放回调
    private PlaybackCallback callback;

    // 播放器准备就绪事件
    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            playState = 2;
            if (callback != null) {
                callback.onPrepared();
            }
            // pendingSeek is 0 unless a seek was deferred, and only a deferred seek is issued here;
            // onSeekComplete then reapplies targetState.
            if (pendingSeek > 0) {
                seekTo(pendingSeek);
            }
            // targetState holds what the caller asked for while preparing; play() sets 3, stop()
            // sets 0, and 0 leaves the player prepared but idle.
            if (targetState == 3) {
                start();
            } else if (targetState == 4) {
                pause();
            }
        }
    };

    // seek事件
    private MediaPlayer.OnSeekCompleteListener seekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(MediaPlayer mp) {
            // Runs after every seek, so a seek while playing calls start() again and fires
            // onStart() again.
            if (targetState == 3) {
                start();
            } else if (targetState == 4) {
                pause();
            }
        }
    };

    // 缓冲事件
    private MediaPlayer.OnBufferingUpdateListener bufferingListener = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            bufferPercent = percent;
            if (callback != null) {
                callback.onBufferingUpdate(bufferPercent);
            }
        }
    };

    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // Looping playback does not end here, so this is reached only when looping is off.
            playState = 5;
            targetState = 5;
            if (callback != null) {
                callback.onComplete();
            }
        }
    };

    private MediaPlayer.OnInfoListener infoListener = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            switch (what) {
                case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                    // MediaPlayer temporarily pauses playback internally in order to buffer more data.
                    if (callback != null) {
                        callback.onBufferingStart();
                    }
                    break;
                case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                    // MediaPlayer is resuming playback after filling buffers.
                    if (callback != null) {
                        callback.onBufferingEnd();
                    }
                    break;
            }
            return true;
        }
    };

    private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            playState = -1;
            targetState = -1;
            if (callback != null) {
                callback.onError();
            }
            // Returning true marks the error handled, so MediaPlayer does not also call the
            // completion listener.
            return true;
        }
    };

    public AudioPlayer(Context context, PlaybackCallback playbackCallback) {
        // The application context is kept so the player holds no Activity.
        this.context = context.getApplicationContext();
        this.callback = playbackCallback;
    }

    /**
     * 指定播放源播放
     *
     * @param source
     */
    private void openSource(Uri source) {
        if (mediaPlayer != null) {// 先释放原有对象
            // false keeps dataUri, pendingSeek and targetState, so the new player resumes the
            // caller's intent once prepared.
            releasePlayer(false);
        }

        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(context, source);

            // 设置监听器
            mediaPlayer.setOnPreparedListener(preparedListener);
            mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);
            mediaPlayer.setOnBufferingUpdateListener(bufferingListener);
            mediaPlayer.setOnCompletionListener(completionListener);
            mediaPlayer.setOnInfoListener(infoListener);
            mediaPlayer.setOnErrorListener(errorListener);

            // 更多配置
            mediaPlayer.setDisplay(null);
            mediaPlayer.setScreenOnWhilePlaying(false);// 播放过程中不保持屏幕常亮
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // A partial wake lock needs the WAKE_LOCK permission in the manifest.
            mediaPlayer.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);
            mediaPlayer.setLooping(looping);

            // 准备资源
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // Any setup failure releases the new player and is reported as an error with state -1,
            // so a later playUri() with the same Uri reopens the source.
            releasePlayer(false);
            errorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    /**
     * 终止播放
     *
     * @param clear true 清空播放资源
     */
    private void releasePlayer(boolean clear) {
        if (mediaPlayer != null) {
            // The reference is dropped even when one of these calls throws. Only a prepared
            // player can be stopped; one still preparing or in error is reset and released.
            try {
                if (isPlayable())
                    mediaPlayer.stop();
                mediaPlayer.reset();
                mediaPlayer.release();
            } finally {
                mediaPlayer = null;
            }
        }
        playState = 0;
        if (clear) {
            dataUri = null;
            pendingSeek = 0;
            bufferPercent = 0;
            targetState = 0;
        }
    }

    /**
     * 释放资源
     */
    public void release() {
        releasePlayer(true);
    }

    /**
     * 跳转至指定播放位置
     *
     * @param position
     */
    public void seekTo(int position) {
        // Playable means states 2 to 5; earlier seeks are deferred to onPrepared.
        if (isPlayable()) {
            mediaPlayer.seekTo(position);
            pendingSeek = 0;
        } else {// 播放器未就绪时, 等待播放器就绪后(preparedListener)再跳转, 防止播放器状态异常时调用seekTo函数抛错
            pendingSeek = position;
        }
    }

    public void play(Uri uri) {
        playUri(uri, true);
    }

    /**
     * 播放链接
     *
     * @param uri
     * @param loop 是否循环播放
     */
    public void playUri(Uri uri, boolean loop) {
        if (uri == null) {
            releasePlayer(true);
            return;
        }

        setLooping(loop);
        targetState = 3;
        // This compares references, so an equal Uri built separately counts as a new source and
        // reopens it.
        if (dataUri == uri) {
            switch (playState) {
                case -1: // 错误状态时需重播放
                case 0: // idle
                case 5: // 完成状态需重播放
                    openSource(dataUri);
                    break;
                case 4: // 暂停状态时恢复播放
                    start();
                    break;
                // States 1, 2 and 3 are already preparing or playing; targetState 3 lets
                // onPrepared start playback.
                default:
                    break;
            }
        } else {
            dataUri = uri;
            bufferPercent = 0;
            pendingSeek = 0;
            openSource(dataUri);
        }
    }

    /**
     * 设置是否循环播放
     *
     * @param loop
     */
    public void setLooping(boolean loop) {
        this.looping = loop;
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(this.looping);
        }
    }

    /**
     * 播放器是否已就绪, 已可播放
     *
     * @return
     */
    public boolean isPlayable() {
        // Playable states are 2 prepared, 3 started, 4 paused and 5 completed.
        return mediaPlayer != null && playState != -1 && playState != 0 && playState != 1;
    }

    /**
     * 正在播放
     *
     * @return
     */
    public boolean isPlaying() {
        return isPlayable() && mediaPlayer.isPlaying();
    }

    /**
     * 开始播放
     */
    public void start() {
        if (isPlayable()) {
            mediaPlayer.start();
            playState = 3;
            if (callback != null) {
                callback.onStart();
            }
        }
        // Recorded even when not playable, so onPrepared starts playback later.
        targetState = 3;
    }

    /**
     * 暂停播放
     */
    public void pause() {
        if (isPlayable() && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            playState = 4;
            if (callback != null) {
                callback.onPause();
            }
        }
        // Set even while preparing, so the player stays paused once prepared.
        targetState = 4;
    }

    /**
     * 停止播放
     */
    public void stop() {
        // 结束播放并清空播放器资源
        if (isPlayable()) {
            // onStop() fires only for a prepared player. A player still preparing is kept, and
            // targetState 0 stops it from starting.
            releasePlayer(true);
            if (callback != null) {
                callback.onStop();
            }
        }
        targetState = 0;
    }
}
