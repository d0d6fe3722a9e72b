package com.drasafen.doctor.data;

import static org.junit.Assert.*;

import com.drasafen.doctor.AppTest;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

public class DataCacheTest extends AppTest {

	@Test
	public void putsAndGetsStringsAndJson() throws Exception {
		DataCache cache = DataCache.openNamed(context, "t");
		assertSame(cache, DataCache.openNamed(context, "t"));
		cache.put("name", "张医生 主任");
		cache.putJson("doc", new JSONObject().put("dr_id", "1"));
		assertEquals("张医生 主任", DataCache.openNamed(context, "t").getAsString("name"));
		assertEquals("1", cache.getAsJSONObject("doc").getString("dr_id"));
		assertTrue(cache.remove("name"));
		assertNull(cache.getAsString("name"));
		assertNull(cache.getAsJSONObject("name"));
		assertFalse(cache.remove("name"));
	}

	@Test
	public void expiryHeaderIsStrippedAndAnExpiredValueIsDropped() {
		DataCache cache = DataCache.openNamed(context, "t");
		cache.put("live", String.format("%013d-60 still here", System.currentTimeMillis()));
		cache.put("old", "0000000001000-60 gone");
		assertEquals("still here", cache.getAsString("live"));
		assertNull(cache.getAsString("old"));
		assertFalse(new File(context.getCacheDir(), "t/" + "old".hashCode()).exists());
	}

	/** Existing files are indexed by their times; a read counts as use; count and size limits evict the oldest. */
	@Test
	public void evictsTheLeastRecentlyUsedByCountAndBySize() throws Exception {
		long now = System.currentTimeMillis();
		File byCount = seeded("count", now);
		DataCache cache = indexed(DataCache.openAt(byCount, 10000, 2), 2);
		assertEquals("x", cache.getAsString("old1").substring(0, 1));
		cache.put("k", "v");
		assertTrue(file(byCount, "old1").exists());
		assertFalse(file(byCount, "old2").exists());
		assertEquals("v", cache.getAsString("k"));

		File bySize = seeded("size", now);
		cache = indexed(DataCache.openAt(bySize, 250, 100), 2);
		cache.put("k", new String(new char[100]).replace('\0', 'y'));
		assertFalse(file(bySize, "old1").exists());
		assertTrue(file(bySize, "old2").exists());
		assertTrue(file(bySize, "k").exists());
	}

	private File seeded(String name, long now) throws Exception {
		File dir = new File(context.getCacheDir(), name);
		dir.mkdirs();
		for (int i = 1; i <= 2; i++) {
			File f = file(dir, "old" + i);
			FileOutputStream out = new FileOutputStream(f);
			out.write(new String(new char[100]).replace('\0', 'x').getBytes());
			out.close();
			f.setLastModified(now - 30000 + i * 10000);
		}
		return dir;
	}

	private static File file(File dir, String key) {
		return new File(dir, String.valueOf(key.hashCode()));
	}

	/** Waits (bounded) for the background indexing to count the seeded files. */
	private static DataCache indexed(DataCache cache, int files) throws Exception {
		Field field = DataCache.class.getDeclaredField("store");
		field.setAccessible(true);
		DataCache.FileCacheStore store = (DataCache.FileCacheStore) field.get(cache);
		for (int i = 0; i < 500 && store.fileCount.get() != files; i++) {
			Thread.sleep(10);
		}
		assertEquals(files, store.fileCount.get());
		return cache;
	}
}
