package com.igexin.push.core.c;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.igexin.push.core.g;

/**
 * Stand-in for the Getui push service's database keeper (com.igexin.push.core.c.f). Holds the
 * service's database: table "config" (read and written by com.igexin.push.a.a_2) and table
 * "runtime", where row 1 keeps the service version (g.P) and row 2 the number given to f(long).
 */
public class f {

    private static final f instance = new f();
    private SQLiteDatabase database;

    public static f a() {
        return instance;
    }

    /**
     * Opens (or creates) the database and reads the stored version into g.P.
     */
    public void open(Context context) {
        database = new SQLiteOpenHelper(context, "pushservice.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("create table config (id integer primary key, value)");
                db.execSQL("create table runtime (id integer primary key, value)");
                com.igexin.push.a.a_2.a().a(db);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        Cursor cursor = database.rawQuery("select value from runtime where id = ?", new String[]{"1"});
        g.P = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
    }

    public SQLiteDatabase database() {
        return database;
    }

    /**
     * Stores the service version and makes it the current g.P.
     */
    public void b(String version) {
        g.P = version;
        put(1, version);
    }

    public void f(long value) {
        put(2, String.valueOf(value));
    }

    private void put(int id, String value) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("value", value);
        database.replace("runtime", null, values);
    }
}
