package com.igexin.push.core;

/**
 * Stand-in for the Getui push service's shared state (com.igexin.push.core.g): the fields
 * com.igexin.push.a.a_2 reads. Set by PushManager.initialize and push.core.c.f.
 */
public class g {

    /** Key of the config blobs (the client id). */
    public static String D;

    /** Service version stored in the database; null until one is stored. */
    public static String P;

    /** Directory of the files the config names. */
    public static String ag;
}
