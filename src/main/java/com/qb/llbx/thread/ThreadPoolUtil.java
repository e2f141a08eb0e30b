/*
 * Runs tasks on one shared cached pool, which reuses idle threads and creates new ones without
 * limit.
 */
package com.qb.llbx.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolUtil {

    private static final ExecutorService POOL = Executors.newCachedThreadPool();

    public static void doThread(Runnable runnable) {
        POOL.execute(runnable);
    }
}
