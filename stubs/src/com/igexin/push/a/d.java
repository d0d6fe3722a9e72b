package com.igexin.push.a;

/**
 * Stand-in for a Getui push service task (com.igexin.push.a.d): removes config row 21 (k.y).
 * It works on the service's database (com.igexin.push.core.c.f).
 */
class d implements Runnable {

    private final a_2 store;

    d(a_2 store) {
        this.store = store;
    }

    @Override
    public void run() {
        store.a(com.igexin.push.core.c.f.a().database(), 21);
    }
}
