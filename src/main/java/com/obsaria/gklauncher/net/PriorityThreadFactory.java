/*
 * Makes threads that set their own Android thread priority, taken from the factory's priority
 * field, before running the task they were given.
 */
package com.obsaria.gklauncher.net;

import java.util.concurrent.ThreadFactory;

public class PriorityThreadFactory implements ThreadFactory {
    public int priority;

    public PriorityThreadFactory(int threadPriority){
        priority = threadPriority;
    }

    public class PriorityRunnable implements Runnable{
        public final Runnable task;
        public PriorityRunnable(Runnable task){
            this.task = task;
        }

        @Override
        public void run() {
            try {
                // setThreadPriority acts on the calling thread, so it has to run inside the new
                // thread rather than in newThread; a failure is ignored so the task still runs at
                // the default priority.
                android.os.Process.setThreadPriority(priority);
            }catch (Throwable ignored){
            }
            task.run();
        }
    }

    @Override
    public Thread newThread(Runnable r) {
        return new Thread(new PriorityRunnable(r));
    }
}
