/*
 * Runnable base that lowers the running thread to background priority before calling runImpl;
 * subclasses can poll isInterrupted to stop early.
 */
package com.renrelor.core.task;

public abstract class BaseTask implements Runnable {
    public abstract void runImpl();

    @Override
    public final void run() {
        // run at background thread priority
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        runImpl();
    }

    protected boolean isInterrupted() {
        return Thread.currentThread().isInterrupted();
    }
}
