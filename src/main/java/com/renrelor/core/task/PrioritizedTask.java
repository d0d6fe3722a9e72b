/*
 * Runnable carrying an integer priority, NORMAL unless one is given, ordered so that higher values
 * sort first in priority queues.
 */
package com.renrelor.core.task;

public abstract class PrioritizedTask implements Comparable, Runnable {
    public static final int HIGH = 1;
    public static final int LOW = -1;
    public static final int NORMAL = 0;
    public static final int VERY_HIGH = 2;
    private int priority = 0;

    public PrioritizedTask() {
        this.priority = NORMAL;
    }

    public PrioritizedTask(int priority) {
        this.priority = priority;
    }

    @Override
    public int compareTo(Object obj) {
        return compareTo((PrioritizedTask) obj);
    }

    // higher priority sorts first
    public int compareTo(PrioritizedTask other) {
        // Returns other minus this: with this at 2 and other at 0 the result is -2, so this task
        // sorts first.
        return other.getPriority() - this.priority;
    }

    public int getPriority() {
        return this.priority;
    }
}
