package com.igexin.push.a;

/**
 * Stand-in for a Getui push service task (com.igexin.push.a.f): removes config row 23 (k.A).
 * It works on the service's database (com.igexin.push.core.c.f).
 */
class f implements Runnable {

    private final a_2 store;

    f(a_2 store) {
        this.store = store;
    }

    @Override
    public void run() {
        store.a(com.igexin.push.core.c.f.a().database(), 23);
    }
}
