package com.igexin.push.core.c;

import android.database.sqlite.SQLiteDatabase;

/**
 * Stand-in for the Getui push service's table-store interface (com.igexin.push.core.c.a_2), as
 * com.igexin.push.a.a_2 implements it.
 */
public interface a_2 {

    /** Called once when the database is first created. */
    void a(SQLiteDatabase database);

    /** Reads the store's rows. */
    void b(SQLiteDatabase database);

    /** Writes the store's rows. */
    void c(SQLiteDatabase database);
}
