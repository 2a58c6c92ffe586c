package com.elrotro.mgarden.utils;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class AppExecutors {
    /** Shared background pool (IoUtils wraps it). */
    public static final Executor threadPool = Executors.newCachedThreadPool();
}
