package com.igexin.push.a;

/**
 * Stand-in for a Getui push service task (com.igexin.push.a.e): removes config row 22 (k.z).
 * It works on the service's database (com.igexin.push.core.c.f).
 */
class e implements Runnable {

    private final a_2 store;

    e(a_2 store) {
        this.store = store;
    }

    @Override
    public void run() {
        store.a(com.igexin.push.core.c.f.a().database(), 22);
    }
}
