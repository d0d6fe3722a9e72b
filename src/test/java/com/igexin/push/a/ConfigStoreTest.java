package com.igexin.push.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.igexin.push.core.g;
import com.igexin.sdk.PushManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

/** com.igexin.push.a.a_2, the push service's config store, on the service's own database. */
@RunWith(RobolectricTestRunner.class)
public class ConfigStoreTest {

	private SQLiteDatabase db;

	@Before
	public void initialize() throws Exception {
		// Static fields of k persist between tests in one JVM, so they are reset to keep values
		// from leaking.
		for (Field field : k.class.getFields()) {
			if (Modifier.isStatic(field.getModifiers())) {
				field.set(null, null);
			}
		}
		Context context = RuntimeEnvironment.getApplication();
		PushManager.getInstance().initialize(context);
		db = com.igexin.push.core.c.f.a().database();
	}

	/** Rows of every kind are loaded into k when the store's load is scheduled. */
	@Test
	public void loadsConfigRowsIntoK() {
		put(1, "5");
		// The text "null" stands for unset, so k.f stays null.
		put(2, "null");
		put(3, "123456789012");
		put(4, "TRUE");
		put(5, "null");
		put(12, "77");
		put(15, "9");
		// This is set before the load to show that the "null" row for id 5 leaves it unchanged.
		k.k = Boolean.TRUE;
		// Ids 20 to 22 hold byte blobs made by blob(), not text.
		put(20, blob("{\"patch\":{\"file\":\"patch.jar\"}}"));
		put(21, blob("y-text"));
		put(22, blob("z-text"));
		a_2.a().b();

		assertEquals(Integer.valueOf(5), k.e);
		assertNull(k.f);
		assertEquals(Long.valueOf(123456789012L), k.g);
		assertEquals(Boolean.TRUE, k.j);
		assertEquals(Boolean.TRUE, k.k); // "null" leaves a flag as it was
		assertEquals(Long.valueOf(77), k.t);
		assertEquals(Integer.valueOf(9), k.h);
		assertEquals("patch.jar", k.x.b().get("patch").c());
		assertEquals("y-text", k.y);
		assertEquals("z-text", k.z);
	}

	/** A row that is not a number ends the load: rows after it are not applied. */
	@Test
	public void badNumberStopsTheLoad() {
		put(1, "five");
		// The "five" row stops the load, so this "7" is never applied and k.f stays null.
		put(2, "7");
		a_2.a().b();
		assertNull(k.e);
		assertNull(k.f);
	}

	/** Saving writes ids 1-19 as text ("null" for an unset field), and they load back. */
	@Test
	public void savesIds1To19AndLoadsThemBack() {
		k.e = 3;
		k.g = 40L;
		k.n = Boolean.FALSE;
		k.w = Boolean.TRUE;
		a_2.a().c();
		Map<Integer, String> rows = rows();
		// Save writes exactly ids 1 to 19 and no blob rows.
		assertEquals(19, rows.size());
		assertEquals("3", rows.get(1));
		assertEquals("null", rows.get(2));
		assertEquals("40", rows.get(3));
		assertEquals("false", rows.get(8));
		assertEquals("true", rows.get(19));

		// Clearing in memory proves the asserted values come back from the rows.
		k.e = null;
		k.g = null;
		k.w = null;
		a_2.a().b();
		assertEquals(Integer.valueOf(3), k.e);
		assertEquals(Long.valueOf(40), k.g);
		assertEquals(Boolean.TRUE, k.w);
	}

	/** Each scheduling call reaches the scheduler and its task: g() saves, d/e/f/h delete one row each. */
	@Test
	public void schedulingCallsSaveAndDeleteRows() {
		k.e = 8;
		a_2.a().g();
		assertEquals("8", rows().get(1));
		for (int id = 20; id <= 23; id++) {
			// Rows 20 to 23 are filled so each delete shows which single row it removes.
			put(id, "v");
		}
		a_2.a().d();
		assertFalse(rows().containsKey(21));
		a_2.a().e();
		assertFalse(rows().containsKey(22));
		a_2.a().f();
		assertFalse(rows().containsKey(23));
		assertTrue(rows().containsKey(20));
		a_2.a().h();
		assertFalse(rows().containsKey(20));
		// After every delete, only the 19 saved rows remain.
		assertEquals(19, rows().size());
	}

	/** A stored version other than 2.4.0.0 deletes the listed files, clears the list and stores 2.4.0.0. */
	@Test
	public void oldVersionCleansUpListedFiles() throws Exception {
		assertEquals("2.4.0.0", g.P); // a new install stores it on the first load
		com.igexin.push.core.c.f.a().b("2.3.0.0");
		File listed = new File(g.ag, "patch.jar");
		File other = new File(g.ag, "keep.jar");
		assertTrue(listed.createNewFile());
		assertTrue(other.createNewFile());
		// gone.jar does not exist, and its missing file must not stop the other deletions.
		put(20, blob("{\"patch\":{\"file\":\"patch.jar\"},\"gone\":{\"file\":\"gone.jar\"}}"));
		a_2.a().b();

		assertFalse(listed.exists());
		assertTrue(other.exists());
		assertNull(k.x);
		assertFalse(rows().containsKey(20));
		assertEquals("2.4.0.0", g.P);
		// The runtime rows, in id order, must hold the version and then "0".
		Cursor cursor = db.rawQuery("select value from runtime order by id", null);
		assertTrue(cursor.moveToNext());
		assertEquals("2.4.0.0", cursor.getString(0));
		assertTrue(cursor.moveToNext());
		assertEquals("0", cursor.getString(0));
		cursor.close();
	}

	private byte[] blob(String text) {
		return com.igexin.a.a.a.a_2.a(text.getBytes(StandardCharsets.UTF_8), g.D);
	}

	private void put(int id, Object value) {
		ContentValues values = new ContentValues();
		values.put("id", id);
		if (value instanceof byte[]) {
			values.put("value", (byte[]) value);
		} else {
			values.put("value", (String) value);
		}
		// replace overwrites any existing row with the same id.
		db.replace("config", null, values);
	}

	private Map<Integer, String> rows() {
		Map<Integer, String> rows = new TreeMap<Integer, String>();
		Cursor cursor = db.rawQuery("select id, value from config", null);
		while (cursor.moveToNext()) {
			rows.put(cursor.getInt(0), cursor.getString(1));
		}
		cursor.close();
		return rows;
	}
}
