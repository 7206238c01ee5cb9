/*
 * Races two threads, released together by a CyclicBarrier, into getOrCreateExecutor with the same
 * thread count. This repeats 1000 times with counts 1000 to 1999, so each round asks for a pool
 * not made before, and both threads must get the same instance.
 */
package com.taldarix.sdk.proguard;

import static org.junit.Assert.assertSame;

import org.junit.Test;

import java.util.concurrent.Callable;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ThreadPoolsTest {

    @Test
    public void twoThreadsAskingForANewPoolAtOnceGetTheSamePool() throws Exception {
        ExecutorService askers = Executors.newFixedThreadPool(2);
        try {
            for (int i = 0; i < 1000; i++) {
                final int threads = 1000 + i;
                final CyclicBarrier together = new CyclicBarrier(2);
                Callable<ExecutorService> ask = () -> {
                    together.await();
                    return ThreadPools.getOrCreateExecutor(threads, Thread.NORM_PRIORITY);
                };
                Future<ExecutorService> first = askers.submit(ask);
                Future<ExecutorService> second = askers.submit(ask);
                assertSame(first.get(), second.get());
            }
        } finally {
            askers.shutdown();
        }
    }
}
