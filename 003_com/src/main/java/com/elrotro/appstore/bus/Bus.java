package com.elrotro.appstore.bus;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.ThreadEnforcer;

/**
 * The store's one event bus (otto). Events are delivered on the main thread: a post from another
 * thread (a download started from a worker) is handed to the main looper first.
 */
public class Bus {
    private static final com.squareup.otto.Bus BUS = new com.squareup.otto.Bus(ThreadEnforcer.ANY);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void post(final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            BUS.post(event);
        } else {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    BUS.post(event);
                }
            });
        }
    }

    public static void register(Object subscriber) {
        BUS.register(subscriber);
    }

    public static void unregister(Object subscriber) {
        BUS.unregister(subscriber);
    }
}
