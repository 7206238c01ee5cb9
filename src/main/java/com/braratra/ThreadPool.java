/*
 * Runs a task on the IO executor that ThreadPools provides, through one static call.
 */
package com.braratra;

import com.taldarix.sdk.proguard.ThreadPools;

public class ThreadPool {
    // 交给 IO 线程池执行
    public static void execute(Runnable runnable) {
        ThreadPools.getExecutor(ThreadPools.TYPE_IO).execute(runnable);
    }
}
