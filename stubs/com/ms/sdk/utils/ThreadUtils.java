/* Stand-in for the publisher SDK's thread pools: one shared single-thread pool. */
package com.ms.sdk.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtils {
    private static ExecutorService singlePool;

    public static synchronized ExecutorService getSinglePool() {
        if (singlePool == null) {
            singlePool = Executors.newSingleThreadExecutor(r -> {
                Thread thread = new Thread(r, "ms-single-pool");
                thread.setDaemon(true);
                return thread;
            });
        }
        return singlePool;
    }
}
