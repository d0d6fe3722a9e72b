package com.igexin.push.a;

/**
 * Stand-in for a Getui push service task (com.igexin.push.a.h): removes config row 20 (the file list k.x).
 * It works on the service's database (com.igexin.push.core.c.f).
 */
class h implements Runnable {

    private final a_2 store;

    h(a_2 store) {
        this.store = store;
    }

    @Override
    public void run() {
        store.a(com.igexin.push.core.c.f.a().database(), 20);
    }
}
