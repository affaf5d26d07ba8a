// Stand-in for the Bluetooth LE client library: retries and timeouts of a connect request.
package com.inuker.bluetooth.library.connect.options;

public class BleConnectOptions {

    /**
     * Connect retries after the first attempt.
     */
    public final int a;
    /**
     * Service discovery retries within one attempt.
     */
    public final int b;
    /**
     * Connect timeout of one attempt, in ms.
     */
    public final int c;
    /**
     * Service discovery timeout, in ms.
     */
    public final int d;

    private BleConnectOptions(a_2 builder) {
        a = builder.a;
        b = builder.b;
        c = builder.c;
        d = builder.d;
    }

    public static class a_2 {
        private int a = 0;
        private int b = 0;
        private int c = 30000;
        private int d = 30000;

        public a_2 a(int connectRetry) {
            a = connectRetry;
            return this;
        }

        public a_2 b(int serviceDiscoverRetry) {
            b = serviceDiscoverRetry;
            return this;
        }

        public a_2 c(int connectTimeout) {
            c = connectTimeout;
            return this;
        }

        public a_2 d(int serviceDiscoverTimeout) {
            d = serviceDiscoverTimeout;
            return this;
        }

        public BleConnectOptions a() {
            return new BleConnectOptions(this);
        }
    }
}
