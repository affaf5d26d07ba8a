// Stand-in for the Bluetooth LE client library: hands a response's calls to the main thread.
package com.inuker.bluetooth.library.utils.proxy;

import android.os.Handler;
import android.os.Looper;

import com.inuker.bluetooth.library.utils.BluetoothLog;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class MainThreadProxy {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Returns an object with the same interfaces as the given one whose calls run on the main
     * thread: at once when made there, otherwise posted to it.
     */
    public static Object wrap(final Object target) {
        Class<?>[] interfaces = target.getClass().getInterfaces();
        if (interfaces.length == 0) {
            return target;
        }
        return Proxy.newProxyInstance(target.getClass().getClassLoader(), interfaces,
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, final Method method, final Object[] args)
                            throws Throwable {
                        if (method.getDeclaringClass() == Object.class
                                || Looper.myLooper() == Looper.getMainLooper()) {
                            return method.invoke(target, args);
                        }
                        MAIN.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    method.invoke(target, args);
                                } catch (Exception e) {
                                    BluetoothLog.e(e);
                                }
                            }
                        });
                        return null;
                    }
                });
    }
}
