package com.renrelor.core.resource.model;

/**
 * How many bytes of a download have been stored, out of its total (-1 when unknown).
 */
public class ProgressStatusImp {
    private final int total;
    private int current;

    public ProgressStatusImp(int total) {
        this.total = total;
    }

    public void increment(int count) {
        // No cap: current can pass total, and with total -1 it only counts up.
        this.current += count;
    }

    public int getTotal() {
        return this.total;
    }

    public int getCurrent() {
        return this.current;
    }
}
