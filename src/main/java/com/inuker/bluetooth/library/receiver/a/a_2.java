package com.inuker.bluetooth.library.receiver.a;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Dispatches posted arguments either to the creating thread's looper or to the main looper.
 */
public abstract class a_2 implements Handler.Callback {

    private Handler a;
    private Handler b_3;

    public a_2() {
        // Handler creation needs a looper on the calling thread, so constructing this on a thread
        // without one fails here.
        if (Looper.myLooper() == null) {
            throw new IllegalStateException();
        }

        a = new Handler(Looper.myLooper(), this);
        b_3 = new Handler(Looper.getMainLooper(), this);
    }

    /**
     * Posts to the creating thread; handled by d().
     */
    public final void b(Object... objs) {
        a.obtainMessage(1, objs).sendToTarget();
    }

    /**
     * Posts to the main thread; handled by a().
     */
    public final void c(Object... objs) {
        b_3.obtainMessage(2, objs).sendToTarget();
    }

    public abstract void d(Object... objs);

    public abstract void a(Object... objs);

    @Override
    public boolean handleMessage(Message msg) {
        // Only b() and c() post messages here, so obj is always the varargs array.
        Object[] objs = (Object[]) msg.obj;

        switch (msg.what) {
        case 1:
            d(objs);
            break;

        case 2:
            a(objs);
            break;
        }

        // Returning true marks every message handled, unknown codes included.
        return true;
    }
}
