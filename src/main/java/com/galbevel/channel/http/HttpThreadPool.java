/*
 * Holds one static executor for HTTP work.
 */
package com.galbevel.channel.http;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The pool HttpManager runs its requests on.
 */
public class HttpThreadPool {

    /**
     * Two core threads; since the queue is unbounded, extra tasks wait in it instead of starting
     * new threads.
     */
    public static final Executor THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(2, 4, 30, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>());
}
