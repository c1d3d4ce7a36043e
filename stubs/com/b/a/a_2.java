/*
 * Stand-in for the WebSocket client library's configuration (the library is not served by any
 * registry): whether to log, and how long to wait before a dropped connection is opened again.
 */
package com.b.a;

import java.util.concurrent.TimeUnit;

public class a_2 {
    final boolean log;
    final long reconnectInterval;
    final TimeUnit reconnectUnit;

    private a_2(a_3 builder) {
        log = builder.log;
        reconnectInterval = builder.reconnectInterval;
        reconnectUnit = builder.reconnectUnit;
    }

    public static class a_3 {
        private boolean log;
        private long reconnectInterval = 1;
        private TimeUnit reconnectUnit = TimeUnit.SECONDS;

        /** Logging on or off. */
        public a_3 a(boolean log) {
            this.log = log;
            return this;
        }

        /** The wait before a reconnect. */
        public a_3 a(long interval, TimeUnit unit) {
            reconnectInterval = interval;
            reconnectUnit = unit;
            return this;
        }

        public a_2 a() {
            return new a_2(this);
        }
    }
}
