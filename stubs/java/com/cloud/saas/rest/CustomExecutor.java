// Stand-in for the SaaS cloud REST client's task executor (the client can't be had): a plain
// cached thread pool.
package com.cloud.saas.rest;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class CustomExecutor {
    private static final CustomExecutor INSTANCE = new CustomExecutor();
    private final ExecutorService pool = Executors.newCachedThreadPool();

    public static CustomExecutor getInstance() {
        return INSTANCE;
    }

    public <T> Future<T> sumbit(Callable<T> task) {
        return pool.submit(task);
    }
}
