package com.igexin.push.a;

/**
 * Stand-in for a Getui push service task (com.igexin.push.a.b): reads every config row into k.
 * It works on the service's database (com.igexin.push.core.c.f).
 */
class b implements Runnable {

    private final a_2 store;

    b(a_2 store) {
        this.store = store;
    }

    @Override
    public void run() {
        store.b(com.igexin.push.core.c.f.a().database());
    }
}
