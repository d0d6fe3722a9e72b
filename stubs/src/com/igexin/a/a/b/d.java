package com.igexin.a.a.b;

/**
 * Stand-in for the Getui push service's task scheduler (com.igexin.a.a.b.d): runs each task at once
 * on the calling thread.
 */
public class d {

    private static final d instance = new d();

    public static d c() {
        return instance;
    }

    /**
     * The two flags the callers pass do not change how this stand-in runs the task.
     */
    public void a(Runnable task, boolean flag1, boolean flag2) {
        task.run();
    }
}
