package com.inuker.bluetooth.library.receiver.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Dispatches posted arguments either to the creating thread's looper or to the main looper.
 */
public abstract class LooperDispatcher implements Handler.Callback {

    private Handler currentHandler;
    private Handler mainHandler;

    public LooperDispatcher() {
        // Handler creation needs a looper on the calling thread, so constructing this on a thread
        // without one fails here.
        if (Looper.myLooper() == null) {
            throw new IllegalStateException();
        }

        currentHandler = new Handler(Looper.myLooper(), this);
        mainHandler = new Handler(Looper.getMainLooper(), this);
    }

    /**
     * Posts to the creating thread; handled by handleOnCurrentThread().
     */
    public final void postToCurrentThread(Object... objs) {
        currentHandler.obtainMessage(1, objs).sendToTarget();
    }

    /**
     * Posts to the main thread; handled by handleOnMainThread().
     */
    public final void postToMainThread(Object... objs) {
        mainHandler.obtainMessage(2, objs).sendToTarget();
    }

    public abstract void handleOnCurrentThread(Object... objs);

    public abstract void handleOnMainThread(Object... objs);

    @Override
    public boolean handleMessage(Message msg) {
        // Only the two post methods post messages here, so obj is always the varargs array.
        Object[] objs = (Object[]) msg.obj;

        switch (msg.what) {
        case 1:
            handleOnCurrentThread(objs);
            break;

        case 2:
            handleOnMainThread(objs);
            break;
        }

        // Returning true marks every message handled, unknown codes included.
        return true;
    }
}
