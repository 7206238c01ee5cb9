package com.taldarix.sdk.proguard;

import android.util.Log;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public final class ThreadPools {

    /**
     * The negative values name pool kinds. Any other value passed to createExecutor is the thread
     * count of a fixed pool, so 0 or an unlisted negative makes newFixedThreadPool throw
     * IllegalArgumentException.
     */
    public static final int TYPE_SINGLE = -1;
    public static final int TYPE_CACHED = -2;
    public static final int TYPE_IO = -4;
    public static final int TYPE_CPU = -8;
    public static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();

    /**
     * Pools are cached by type, then by priority, so each pair reuses one executor. Nothing here
     * shuts them down.
     */
    public static final Map<Integer, Map<Integer, ExecutorService>> TYPE_PRIORITY_POOLS = new ConcurrentHashMap<>();

    /**
     * The factory extends AtomicLong and uses itself as the per-factory thread counter, which
     * starts at 0.
     */
    public static final class NamedThreadFactory extends AtomicLong implements ThreadFactory {
        public static final AtomicInteger POOL_NUMBER = new AtomicInteger(1);
        public final ThreadGroup group;
        public final String namePrefix;
        public final int priority;

        public NamedThreadFactory(String prefix, int priority) {
            SecurityManager s = System.getSecurityManager();
            group = (s != null) ? s.getThreadGroup() : Thread.currentThread().getThreadGroup();
            // POOL_NUMBER is shared by all factories, so names stay distinct. For example, the
            // first factory made for "io" names its threads "io-pool-1-thread-0",
            // "io-pool-1-thread-1", and so on.
            namePrefix = prefix + "-pool-" + POOL_NUMBER.getAndIncrement() + "-thread-";
            this.priority = priority;
        }

        @Override
        public Thread newThread(@NonNull Runnable r) {
            String name = namePrefix + getAndIncrement();
            // A stack size of 0 means the platform default. A Throwable that escapes the task is
            // logged and swallowed, so it never reaches the uncaught-exception handler.
            Thread ret = new Thread(group, r, name, 0L) {
                @Override
                public void run() {
                    try {
                        super.run();
                    } catch (Throwable t) {
                        Log.e("ThreadUtils", "Request threw uncaught throwable", t);
                    }
                }
            };
            // New threads inherit daemon status from the creating thread, so they are forced back
            // to non-daemon here.
            if (ret.isDaemon()) ret.setDaemon(false);
            // Java lowers a priority that is above the thread group's maximum to that maximum.
            ret.setPriority(priority);
            return ret;
        }
    }

    /**
     * Return a single thread pool.
     *
     * @return a single thread pool
     */
    public static ExecutorService getSingleExecutor() {
        return getExecutor(TYPE_SINGLE);
    }

    /**
     * Return the thread pool of the given type with normal priority.
     *
     * @return the thread pool of the given type
     */
    public static ExecutorService getExecutor(int type) {
        // Uses NORM_PRIORITY, so this shares a pool with getOrCreateExecutor(type,
        // Thread.NORM_PRIORITY).
        return getOrCreateExecutor(type, Thread.NORM_PRIORITY);
    }

    /**
     * Create a thread pool service by config.
     *
     * @param type     The type of thread pool, or the thread count of a fixed pool.
     *                 <ul>
     *                 <li>{@link #TYPE_SINGLE}</li>
     *                 <li>{@link #TYPE_CACHED}</li>
     *                 <li>{@link #TYPE_IO}</li>
     *                 <li>{@link #TYPE_CPU}</li>
     *                 </ul>
     * @param priority The priority.
     * @return a thread pool service by config
     */
    public static ExecutorService createExecutor(int type, int priority) {
        switch (type) {
            default:
                return Executors.newFixedThreadPool(type, new NamedThreadFactory("fixed(" + type + ")", priority));
            case TYPE_SINGLE:
                return Executors.newSingleThreadExecutor(new NamedThreadFactory("single", priority));
            case TYPE_CACHED:
                return Executors.newCachedThreadPool(new NamedThreadFactory("cached", priority));
            case TYPE_IO:
                // Core and maximum thread counts are equal, so the 30s keep-alive does not apply.
                // With 4 CPUs there are 9 threads; after 9 running tasks and 128 queued, the
                // default policy throws RejectedExecutionException.
                return new ThreadPoolExecutor(
                        2 * CPU_COUNT + 1, 2 * CPU_COUNT + 1, 30L, TimeUnit.SECONDS,
                        new LinkedBlockingQueue<>(128), new NamedThreadFactory("io", priority)
                );
            case TYPE_CPU:
                // Threads beyond CPU_COUNT + 1 only start once the 128-slot queue is full. With 4
                // CPUs that is 5 core threads, up to 9 in all, and the extra ones exit after 30s
                // idle.
                return new ThreadPoolExecutor(
                        CPU_COUNT + 1, 2 * CPU_COUNT + 1, 30L, TimeUnit.SECONDS,
                        new LinkedBlockingQueue<>(128), new NamedThreadFactory("cpu", priority)
                );
        }
    }

    /**
     * Return the cached thread pool for the given type and priority, creating it if absent.
     *
     * @param type     The type of thread pool.
     *                 <ul>
     *                 <li>{@link #TYPE_SINGLE}</li>
     *                 <li>{@link #TYPE_CACHED}</li>
     *                 <li>{@link #TYPE_IO}</li>
     *                 <li>{@link #TYPE_CPU}</li>
     *                 </ul>
     * @param priority The priority.
     * @return a thread pool with the given type and priority
     */
    public static synchronized ExecutorService getOrCreateExecutor(int type, int priority) {

        // The first use of a type builds its inner map together with the pool. Later priorities
        // for that type are added to the existing map.
        Map<Integer, ExecutorService> priorityPoolMap = TYPE_PRIORITY_POOLS.get(type);
        if (priorityPoolMap == null) {
            Map<Integer, ExecutorService> newPriorityPoolMap = new ConcurrentHashMap<>();
            ExecutorService pool = createExecutor(type, priority);
            newPriorityPoolMap.put(priority, pool);
            TYPE_PRIORITY_POOLS.put(type, newPriorityPoolMap);
            return pool;
        }

        ExecutorService pool = priorityPoolMap.get(priority);
        if (pool == null) {
            pool = createExecutor(type, priority);
            priorityPoolMap.put(priority, pool);
        }
        return pool;
    }
}
