package com.renrelor.core.resource.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FileCacheTest {

	private final File parent = RuntimeEnvironment.getApplication().getCacheDir();
	private final Uri uri = Uri.parse("http://host/files/a.png?v=1");

	/** store puts the bytes at the Uri's file with no temp file left; remove deletes it. */
	@Test
	public void storesOpensAndRemoves() throws Exception {
		// A null processor is enough here, since store is called directly.
		FileCache cache = new FileCache(null, parent, "files", "d");
		File stored = cache.store(uri, new ByteArrayInputStream(new byte[] {1, 2, 3}));
		assertEquals(stored, cache.getFile(uri));
		// The query is part of the key, so v=2 is a different entry.
		assertFalse(cache.contains(Uri.parse("http://host/files/a.png?v=2")));
		try (InputStream in = cache.openStream(uri)) {
			assertArrayEquals(new byte[] {1, 2, 3}, in.readAllBytes());
		}
		// Only the stored file is in the directory, so no temp file stayed.
		assertEquals(1, stored.getParentFile().list().length);
		cache.remove(uri);
		assertFalse(cache.contains(uri));
		// a file Uri is its own file, not a cache entry
		assertEquals(new File("/sdcard/x.jpg"), cache.getFile(Uri.parse("file:///sdcard/x.jpg")));
	}

	/** A stream that fails part-way leaves neither the temp file nor the entry. */
	@Test
	public void failedStoreLeavesNothing() {
		FileCache cache = new FileCache(null, parent, "files", "f");
		InputStream failing = new InputStream() {
			// 5000 bytes are read before the failure, so part of the file is written first.
			int left = 5000;

			public int read() throws IOException {
				if (left-- <= 0) {
					throw new IOException("cut");
				}
				return 7;
			}
		};
		try {
			cache.store(uri, failing);
			fail();
		} catch (IOException expected) {
		}
		assertFalse(cache.contains(uri));
		assertEquals(0, cache.getFile(uri).getParentFile().list().length);
	}

	/** More than 1000 files at construction: 50 are deleted; 1000 are left alone. */
	@Test
	public void trimsOver1000FilesBy50() throws Exception {
		File dir = new File(parent, "files/t");
		dir.mkdirs();
		for (int i = 0; i < 1000; i++) {
			Files.createFile(new File(dir, "f" + i).toPath());
		}
		new FileCache(null, parent, "files", "t");
		// Exactly 1000 files is not over the limit, so nothing is deleted.
		assertEquals(1000, dir.list().length);
		Files.createFile(new File(dir, "extra").toPath());
		new FileCache(null, parent, "files", "t");
		// 1001 files are over the limit: 1001 - 50 = 951.
		assertEquals(951, dir.list().length);
	}
}
