package com.igexin.push.a;

/**
 * Stand-in for a Getui push service task (com.igexin.push.a.g): writes the config fields of k (ids 1 to 19).
 * It works on the service's database (com.igexin.push.core.c.f).
 */
class g implements Runnable {

    private final a_2 store;

    g(a_2 store) {
        this.store = store;
    }

    @Override
    public void run() {
        store.c(com.igexin.push.core.c.f.a().database());
    }
}
