/*
 * Counts down a fixed span, calling onTick at regular intervals and onFinish at the end, all from
 * one Handler's messages. start fixes an absolute end time on the elapsed-realtime clock, which
 * keeps counting during deep sleep, and posts a first message at once. Each message recomputes the
 * time left from that end point, so late messages do not make the countdown drift. Every state
 * change happens under the timer's own lock. cancel removes pending messages and sets a flag that
 * the handler checks before acting.
 */
package com.quarinor.babylamp.model.nurse.widgets;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

/**
 * 倒计时Timer
 */

public abstract class CountdownTimer {

    /**
     * 倒计时间隔
     */
    private final long countdownInterval;

    /**
     * 倒计时时长，单位ms
     */
    private final long millisInFuture;

    /**
     * 倒计时绝对结束时间:ms
     */
    private long finishTime;

    /**
     * 定时器取消标记
     */
    private boolean cancelled = false;


    public CountdownTimer(long millisInFuture, long countdownInterval) {
        this.millisInFuture = millisInFuture;
        this.countdownInterval = countdownInterval;
    }


    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    public final synchronized boolean isCancelled() {
        return cancelled;
    }

    /**
     * 取消定时器
     */
    public final synchronized void cancel() {
        cancelled = true;
        handler.removeMessages(1);
    }


    /**
     * 开始倒计时
     */
    public final synchronized CountdownTimer start() {
        // Clearing the flag lets a cancelled timer be started again. A zero or negative span calls
        // onFinish at once, with no tick.
        cancelled = false;
        if (millisInFuture <= 0) {
            onFinish();
        } else {
            finishTime = SystemClock.elapsedRealtime() + millisInFuture;
            handler.sendMessage(handler.obtainMessage(1));
        }
        return this;
    }

    /**
     * Built with the no-argument Handler constructor while the timer is constructed. Messages are
     * therefore handled on the thread that created the timer, which must have a Looper.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            synchronized (CountdownTimer.this) {
                if (cancelled) {
                    return;
                }
                final long millisLeft = finishTime - SystemClock.elapsedRealtime();
                if (millisLeft <= 0) {
                    onFinish();
                } else if (millisLeft < countdownInterval) {
                    // With less than one interval left there is no tick: it waits out the rest and
                    // finishes on the next message.
                    sendMessageDelayed(obtainMessage(1), millisLeft);
                } else {
                    long lastTickStart = SystemClock.elapsedRealtime();
                    onTick(millisLeft);
                    // 跳过因 onTick 耗时而错过的间隔
                    long delay;
                    // Counts the next delay from when onTick began and adds whole intervals until
                    // it is no longer negative. With a 1,000 ms interval and an onTick taking
                    // 2,500 ms, the delay goes -1,500, then -500, then 500.
                    for (delay = lastTickStart + countdownInterval - SystemClock.elapsedRealtime();
                         delay < 0; delay += countdownInterval) {
                    }
                    sendMessageDelayed(obtainMessage(1), delay);
                }
            }
        }
    };

}
