package com.igexin.push.core.bean;

/**
 * Stand-in for the Getui push service's file entry (com.igexin.push.core.bean.e): one file the
 * config names.
 */
public class e {

    private final String fileName;

    public e(String fileName) {
        this.fileName = fileName;
    }

    /** File name, relative to g.ag. */
    public String c() {
        return fileName;
    }
}
