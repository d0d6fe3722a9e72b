/*
 * Tests DataCache through openNamed and openAt, reaching its private FileCacheStore by reflection
 * to read fileCount and totalSize. seeded() writes two 100-byte files, old1 and old2, named by key
 * hash with staggered modification times. indexed() waits until the background scan has counted
 * them. The tests then drive gets, puts and removes to check expiry, least-recently-used eviction
 * by count and by size, and totals that stay consistent.
 */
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
		// openNamed with the same name gives the same instance, so values put through one are read
		// through the other.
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
		// The header is a 13-digit zero-padded save time in milliseconds, a dash and a lifetime of
		// 60. The live value was saved now and the old one at 1000 ms after the epoch, so only the
		// old one has expired.
		cache.put("live", String.format("%013d-60 still here", System.currentTimeMillis()));
		cache.put("old", "0000000001000-60 gone");
		assertEquals("still here", cache.getAsString("live"));
		assertNull(cache.getAsString("old"));
		// Reading the expired value also deletes its file, which is named by the key's hash code.
		assertFalse(new File(context.getCacheDir(), "t/" + "old".hashCode()).exists());
	}

	/** Existing files are indexed by their times; a read counts as use; count and size limits evict the oldest. */
	@Test
	public void evictsTheLeastRecentlyUsedByCountAndBySize() throws Exception {
		long now = System.currentTimeMillis();
		File byCount = seeded("count", now);
		// Limit of 2 files, with old1 dated now-20000 and old2 now-10000. Reading old1 makes it
		// the recent one, so putting k evicts old2 instead.
		DataCache cache = indexed(DataCache.openAt(byCount, 10000, 2), 2);
		assertEquals("x", cache.getAsString("old1").substring(0, 1));
		cache.put("k", "v");
		assertTrue(file(byCount, "old1").exists());
		assertFalse(file(byCount, "old2").exists());
		assertEquals("v", cache.getAsString("k"));

		File bySize = seeded("size", now);
		// Size limit 250 with 200 seeded bytes: adding 100 bytes of y would make 300, so the
		// oldest, old1, goes and 200 bytes remain.
		cache = indexed(DataCache.openAt(bySize, 250, 100), 2);
		cache.put("k", new String(new char[100]).replace('\0', 'y'));
		assertFalse(file(bySize, "old1").exists());
		assertTrue(file(bySize, "old2").exists());
		assertTrue(file(bySize, "k").exists());
	}

	/**
	 * A read of a missing key, a rewrite, a remove and a value over the limit keep the totals right,
	 * and no put hangs. The seeded files are dated ahead, so the missing key would be the oldest.
	 */
	@Test
	public void totalsFollowRewritesAndRemovesAndNoPutHangs() throws Exception {
		File dir = seeded("totals", System.currentTimeMillis() + 60000);
		DataCache cache = indexed(DataCache.openAt(dir, 350, 100), 2);
		DataCache.FileCacheStore store = store(cache);
		String big = new String(new char[400]).replace('\0', 'z');
		Throwable[] failure = new Throwable[1];
		Thread worker = new Thread(() -> {
			try {
				assertNull(cache.getAsString("missing"));
				cache.put("a", "0123456789");
				cache.put("a", "0123456789");
				// One 10-byte value written twice gives 3 files and 210 bytes, so a rewrite
				// replaces its size instead of adding it again.
				assertEquals(3, store.fileCount.get());
				assertEquals(210, store.totalSize.get());
				assertTrue(cache.remove("a"));
				assertEquals(2, store.fileCount.get());
				assertEquals(200, store.totalSize.get());
				// 400 bytes alone exceeds the 350-byte limit, so both seeded files are evicted and
				// the put must still return before the join times out.
				cache.put("big", big);
			} catch (Throwable t) {
				failure[0] = t;
			}
		});
		// A daemon thread with a bounded join makes a hanging put fail the test instead of
		// blocking the run.
		worker.setDaemon(true);
		worker.start();
		worker.join(5000);
		assertFalse("a put hangs", worker.isAlive());
		if (failure[0] != null) {
			throw new AssertionError(failure[0]);
		}
		assertEquals(big, cache.getAsString("big"));
		assertFalse(file(dir, "old1").exists() || file(dir, "old2").exists());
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
		DataCache.FileCacheStore store = store(cache);
		for (int i = 0; i < 500 && store.fileCount.get() != files; i++) {
			Thread.sleep(10);
		}
		assertEquals(files, store.fileCount.get());
		return cache;
	}

	/**
	 * Reads DataCache's private store field so the tests can check its counters.
	 */
	private static DataCache.FileCacheStore store(DataCache cache) throws Exception {
		Field field = DataCache.class.getDeclaredField("store");
		field.setAccessible(true);
		return (DataCache.FileCacheStore) field.get(cache);
	}
}
