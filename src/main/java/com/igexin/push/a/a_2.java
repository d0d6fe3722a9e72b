/*
 * Loads and saves a fixed set of static fields of k as rows of a config table keyed by integer id,
 * and hands deferred work to com.igexin.a.a.b.d.c().a. b(database) reads every row in id order and
 * assigns each id to one field of k. Ids 20 to 22 are turned into text from blob columns; the
 * other ids are parsed from text columns. c(database) writes ids 1 to 19 back as text through the
 * replacing insert helper. The text "null", which String.valueOf produces for a null field, marks
 * an absent value on both sides. After loading, a check against com.igexin.push.core.g.P may
 * delete files listed in k.x, clear it and queue h().
 */
package com.igexin.push.a;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.Iterator;

import org.json.JSONObject;

public class a_2 implements com.igexin.push.core.c.a_2 {

    /**
     * Shared instance, created lazily by a().
     */
    private static a_2 a;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static a_2 a() {
        if (a == null) {
            a = new a_2();
        }
        return a;
    }

    /**
     * Left empty, so this callback does nothing with the database.
     */
    @Override
    public void a(SQLiteDatabase database) {
    }

    /**
     * Passes a new b bound to this object to com.igexin.a.a.b.d.c().a with the flags false, true;
     * c(), d(), e() and f() do the same with their own task types, while g() and h() pass true,
     * false.
     */
    public void b() {
        com.igexin.a.a.b.d.c().a(new b(this), false, true);
    }

    @Override
    public void b(SQLiteDatabase database) {
        Cursor cursor = null;
        try {
            // Rows come back in ascending id, so an exception on one row stops the scan there:
            // lower ids are already applied and higher ids are not read.
            cursor = database.rawQuery("select id, value from config order by id", null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(0);
                    // Exactly one of string and blob is filled for each row, chosen by id, and
                    // each case below reads only the variable its id fills.
                    String string = null;
                    byte[] blob = null;
                    // ids 20-22 hold encrypted blobs, all other ids plain strings
                    if (id == 20 || id == 21 || id == 22) {
                        blob = cursor.getBlob(1);
                    } else {
                        string = cursor.getString(1);
                    }
                    switch (id) {
                        case 1:
                            // The text "null" is what c(database) stores for a null field, so it
                            // maps back to null. For example, k.e = 5 is saved as "5" and read
                            // back as Integer 5. Non-numeric text makes parseInt throw, which ends
                            // the scan through the catch below.
                            k.e = string.equals("null") ? null : Integer.valueOf(Integer.parseInt(string));
                            break;
                        case 2:
                            k.f = string.equals("null") ? null : Integer.valueOf(Integer.parseInt(string));
                            break;
                        case 3:
                            k.g = string.equals("null") ? null : Long.valueOf(Long.parseLong(string));
                            break;
                        case 4:
                            // For boolean ids, "null" leaves the field as it was instead of
                            // clearing it. Boolean.valueOf yields true only for "true" in any
                            // letter case, so "yes" becomes false.
                            if (!string.equals("null")) {
                                k.j = Boolean.valueOf(string);
                                break;
                            } else {
                                break;
                            }
                        case 5:
                            if (!string.equals("null")) {
                                k.k = Boolean.valueOf(string);
                                break;
                            } else {
                                break;
                            }
                        case 6:
                            if (!string.equals("null")) {
                                k.l = Boolean.valueOf(string);
                                break;
                            } else {
                                break;
                            }
                        case 7:
                            if (!string.equals("null")) {
                                k.m_2 = Boolean.valueOf(string);
                                break;
                            } else {
                                break;
                            }
                        case 8:
                            if (!string.equals("null")) {
                                k.n = Boolean.valueOf(string);
                                break;
                            } else {
                                break;
                            }
                        case 9:
                            if (!string.equals("null")) {
                                k.o = Boolean.valueOf(string);
                                break;
                            } else {
                                break;
                            }
                        case 10:
                            if (!string.equals("null")) {
                                k.r = Boolean.valueOf(string);
                                break;
                            } else {
                                break;
                            }
                        case 11:
                            if (!string.equals("null")) {
                                k.s = Boolean.valueOf(string);
                                break;
                            } else {
                                break;
                            }
                        case 12:
                            if (!string.equals("null")) {
                                // Long.valueOf throws on text such as "12a", which ends the scan
                                // like any other parse failure.
                                k.t = Long.valueOf(string);
                                break;
                            } else {
                                break;
                            }
                        case 13:
                            if (!string.equals("null")) {
                                k.p = Boolean.valueOf(string);
                                break;
                            } else {
                                break;
                            }
                        case 14:
                            if (!string.equals("null")) {
                                k.q = Boolean.valueOf(string);
                                break;
                            } else {
                                break;
                            }
                        case 15:
                            if (!string.equals("null")) {
                                k.h = string.equals("null") ? null : Integer.valueOf(Integer.parseInt(string));
                                break;
                            } else {
                                break;
                            }
                        case 16:
                            if (!string.equals("null")) {
                                k.i = string.equals("null") ? null : Integer.valueOf(Integer.parseInt(string));
                                break;
                            } else {
                                break;
                            }
                        case 17:
                            if (!string.equals("null")) {
                                k.u = Boolean.valueOf(string);
                                break;
                            } else {
                                break;
                            }
                        case 18:
                            if (!string.equals("null")) {
                                k.v = Boolean.valueOf(string);
                                break;
                            } else {
                                break;
                            }
                        case 19:
                            if (!string.equals("null")) {
                                k.w = Boolean.valueOf(string);
                                break;
                            } else {
                                break;
                            }
                        case 20:
                            // A NULL blob leaves the field untouched. Otherwise the bytes go
                            // through com.igexin.a.a.a.a_2.a together with
                            // com.igexin.push.core.g.D, and the returned bytes become a String in
                            // the platform default charset.
                            if (blob != null) {
                                String json = new String(com.igexin.a.a.a.a_2.a(blob, com.igexin.push.core.g.D));
                                if (json != null) {
                                    // The text must be a JSON object, because new JSONObject
                                    // throws JSONException otherwise; the catch below absorbs that
                                    // and stops the scan.
                                    k.x = com.igexin.push.core.a.f.a().a(new JSONObject(json));
                                    break;
                                } else {
                                    break;
                                }
                            } else {
                                break;
                            }
                        case 21:
                            if (blob != null) {
                                k.y = new String(com.igexin.a.a.a.a_2.a(blob, com.igexin.push.core.g.D));
                                break;
                            } else {
                                break;
                            }
                        case 22:
                            if (blob != null) {
                                k.z = new String(com.igexin.a.a.a.a_2.a(blob, com.igexin.push.core.g.D));
                                break;
                            } else {
                                break;
                            }
                        case 23:
                            if (!string.equals("null")) {
                                k.A = Boolean.valueOf(string);
                                break;
                            } else {
                                break;
                            }
                    }
                }
            }
            // The cursor is closed on the normal path and in both catches, so it is released
            // whether the scan finishes, fails with an Exception, or fails with an Error that is
            // then rethrown.
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
        } catch (Throwable throwable) {
            if (cursor != null) {
                cursor.close();
            }
            throw throwable;
        }
        // on a stored version other than 2.4.0.0, delete the files listed in k.x and reset it
        if (!"2.4.0.0".equals(com.igexin.push.core.g.P)) {
            if (k.x != null) {
                if (k.x.b().size() > 0) {
                    Iterator iterator = k.x.b().keySet().iterator();
                    while (iterator.hasNext()) {
                        // Each path is g.ag, a slash and c() of the map value; with g.ag "/data/x"
                        // and c() "a.bin" it is "/data/x/a.bin". Paths that do not exist are
                        // skipped.
                        File file = new File(com.igexin.push.core.g.ag + "/"
                                + ((com.igexin.push.core.bean.e) k.x.b().get(iterator.next())).c());
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                }
                // k.x is cleared even when its map was empty, and h() is queued only on this
                // branch.
                k.x = null;
                h();
            }
            // These two calls run whenever the versions differ, even when k.x was already null.
            com.igexin.push.core.c.f.a().b("2.4.0.0");
            com.igexin.push.core.c.f.a().f(0L);
        }
    }

    public void c() {
        com.igexin.a.a.b.d.c().a(new c(this), false, true);
    }

    @Override
    public void c(SQLiteDatabase database) {
        // Each field is stored via String.valueOf, so a null field becomes the text "null", which
        // b(database) reads back as null or as no change. Ids 20 to 23 are not written here, so
        // their existing rows stay as they are.
        a(database, 1, String.valueOf(k.e));
        a(database, 2, String.valueOf(k.f));
        a(database, 3, String.valueOf(k.g));
        a(database, 4, String.valueOf(k.j));
        a(database, 5, String.valueOf(k.k));
        a(database, 6, String.valueOf(k.l));
        a(database, 7, String.valueOf(k.m_2));
        a(database, 8, String.valueOf(k.n));
        a(database, 9, String.valueOf(k.o));
        a(database, 10, String.valueOf(k.r));
        a(database, 11, String.valueOf(k.s));
        a(database, 12, String.valueOf(k.t));
        a(database, 13, String.valueOf(k.p));
        a(database, 14, String.valueOf(k.q));
        a(database, 15, String.valueOf(k.h));
        a(database, 16, String.valueOf(k.i));
        a(database, 17, String.valueOf(k.u));
        a(database, 18, String.valueOf(k.v));
        a(database, 19, String.valueOf(k.w));
    }

    public void d() {
        com.igexin.a.a.b.d.c().a(new d(this), false, true);
    }

    public void e() {
        com.igexin.a.a.b.d.c().a(new e(this), false, true);
    }

    /**
     * Removes the row with the given id; an id that has no row leaves the table unchanged.
     */
    final void a(SQLiteDatabase database, int id) {
        database.delete("config", "id = ?", new String[]{String.valueOf(id)});
    }

    public void f() {
        com.igexin.a.a.b.d.c().a(new f(this), false, true);
    }

    public void g() {
        com.igexin.a.a.b.d.c().a(new g(this), true, false);
    }

    public void h() {
        com.igexin.a.a.b.d.c().a(new h(this), true, false);
    }

    /**
     * SQLiteDatabase.replace runs INSERT OR REPLACE, so a row that clashes on a unique key is
     * overwritten instead of failing. This text form is the one c(database) uses for ids 1 to 19.
     */
    private void a(SQLiteDatabase database, int id, String value) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", Integer.valueOf(id));
        contentValues.put("value", value);
        database.replace("config", null, contentValues);
    }

    /**
     * Byte-array form of the same upsert, matching the blob columns that b(database) reads for ids
     * 20 to 22.
     */
    private void a(SQLiteDatabase database, int id, byte[] bytes) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", Integer.valueOf(id));
        contentValues.put("value", bytes);
        database.replace("config", null, contentValues);
    }
}
