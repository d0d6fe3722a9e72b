/*
 * Runs ResourceManager end to end over HTTP. The data comes from AppTest's server for the 200 KiB
 * update file, or from a JDK HttpServer started by serve for custom bodies. The FileCache and the
 * manager share a two-thread RequestTask. Callback turns the asynchronous outcome into a latch the
 * test thread waits on, and observers added through addObserver count down their own latches.
 * After each test, stopAll shuts the pool down and stops any server serve started.
 */
package com.renrelor.core.resource.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.net.Uri;

import com.drasafen.doctor.AppTest;
import com.renrelor.core.exception.BaseException;
import com.renrelor.core.network.Request;
import com.renrelor.core.network.RequestTask;
import com.renrelor.core.network.ResourceCallback;
import com.renrelor.core.resource.model.ProgressStatusImp;
import com.renrelor.core.resource.model.Resource;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/** Downloads through RequestTask into FileCache via ResourceManager, as the README shows. */
public class ResourceManagerTest extends AppTest {

	/**
	 * Two threads, to match the two blockers holdPool submits; shutdownNow in stopAll interrupts
	 * whatever is still running.
	 */
	private final RequestTask processor = new RequestTask(2);
	private HttpServer own;

	/** Told how a download ends; keeps the last progress. */
	static class Callback implements ResourceCallback {
		/**
		 * Counts down once, on either onComplete or onFailure; await fails the test if neither
		 * arrives within 10 seconds.
		 */
		final CountDownLatch done = new CountDownLatch(1);
		/**
		 * Volatile, so whatever thread calls back, its writes are seen by the test thread after
		 * await.
		 */
		volatile Object result;
		volatile BaseException error;
		volatile ProgressStatusImp progress;

		public void onComplete(Request request, Object obj) { result = obj; done.countDown(); }
		public void onFailure(Request request, BaseException e) { error = e; done.countDown(); }
		/**
		 * Only the latest status is kept, so the asserts see the final current and total counts.
		 */
		public void statusCallback(Object obj) { progress = (ProgressStatusImp) obj; }

		void await() throws InterruptedException { assertTrue(done.await(10, TimeUnit.SECONDS)); }
	}

	@After
	public void stopAll() {
		processor.shutdownNow();
		if (own != null) {
			own.stop(0);
		}
	}

	@Test
	public void downloadsIntoCacheAndTellsCallbackAndObservers() throws Exception {
		FileCache cache = new FileCache(processor, context.getCacheDir(), "files", "downloads");
		ResourceManager manager = new ResourceManager(context, cache, processor);
		List<Object> observed = new ArrayList<Object>();
		CountDownLatch told = new CountDownLatch(1);
		manager.addObserver((o, arg) -> { observed.add(arg); told.countDown(); });
		Resource update = new Resource(Uri.parse("http://127.0.0.1:" + server.getPort() + "/files/doctor-2.0.apk"));
		Callback callback = new Callback();
		// Both pool threads are blocked before loading, so the download cannot start yet; that
		// keeps the duplicate-load and not-yet-available checks below deterministic.
		CountDownLatch hold = holdPool();

		Request request = manager.loadWithCallback(update, callback);
		// A second load of the same Resource while the first is still pending must return the same
		// Request instead of queueing another download.
		assertSame(request, manager.loadWithCallback(update, new Callback()));
		assertFalse(manager.isAvailable(update));
		hold.countDown();
		callback.await();
		assertTrue(told.await(10, TimeUnit.SECONDS)); // observers are told after the callback

		assertNull(callback.error);
		assertEquals(cache.getFile(update.getUri()), callback.result);
		assertEquals(204800, callback.progress.getCurrent());
		assertEquals(204800, callback.progress.getTotal());
		assertTrue(manager.isAvailable(update));
		assertTrue(manager.pending.isEmpty());
		assertEquals(List.of(update), observed);
		try (InputStream in = manager.openStream(update)) {
			byte[] body = in.readAllBytes();
			assertEquals(204800, body.length);
			assertTrue(new String(body, 0, 10, "UTF-8").startsWith("doctor 2.0"));
		}
	}

	/** request() of a plain Resource tells observers only; the file then decodes as a bitmap. */
	@Test
	public void requestedImageDecodes() throws Exception {
		BufferedImage image = new BufferedImage(6, 4, BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		Resource res = new Resource(Uri.parse(serve(png.toByteArray(), png.size()) + "/head.png"));
		ResourceManager manager = new ResourceManager(context, new FileCache(processor, context.getCacheDir(), "files", "img"), processor);
		CountDownLatch told = new CountDownLatch(1);
		manager.addObserver((o, arg) -> told.countDown());
		manager.request(res);
		assertTrue(told.await(10, TimeUnit.SECONDS));

		Bitmap bitmap = manager.decodeBitmap(res);
		assertEquals(6, bitmap.getWidth());
		assertEquals(4, bitmap.getHeight());
		// each decode closes the cached file it opened
		int open = new File("/proc/self/fd").list().length;
		for (int i = 0; i < 20; i++) {
			manager.decodeBitmap(res);
		}
		assertTrue(new File("/proc/self/fd").list().length - open < 10);
	}

	/**
	 * A body cut short fails the request: no partial file stays and the callback hears 2002; a
	 * plain request that fails tells the observers.
	 */
	@Test
	public void cutOffDownloadLeavesNoFileAndReportsFailure() throws Exception {
		FileCache cache = new FileCache(processor, context.getCacheDir(), "files", "cut");
		ResourceManager manager = new ResourceManager(context, cache, processor);
		// The response announces 100000 bytes but sends only 5000, so the client gets a short
		// body.
		String base = serve(new byte[5000], 100000);
		Resource res = new Resource(Uri.parse(base + "/big.bin"));
		Callback callback = new Callback();
		manager.loadWithCallback(res, callback);
		callback.await();

		assertNull(callback.result);
		assertEquals(2002, callback.error.getCode());
		// Listing the cache directory shows that neither a temp file nor a final file remained.
		assertEquals(0, cache.getFile(res.getUri()).getParentFile().list().length);
		assertFalse(manager.isAvailable(res));
		assertTrue(manager.pending.isEmpty());

		CountDownLatch told = new CountDownLatch(1);
		manager.addObserver((o, arg) -> told.countDown());
		Resource plain = new Resource(Uri.parse(base + "/plain.bin"));
		// request() takes no callback, so the failure is seen only through the observer latch, and
		// the Resource stays unavailable.
		manager.request(plain);
		assertTrue(told.await(10, TimeUnit.SECONDS));
		assertFalse(manager.isAvailable(plain));
	}

	/** Occupies both pool threads until the returned latch is released. */
	private CountDownLatch holdPool() {
		CountDownLatch hold = new CountDownLatch(1);
		for (int i = 0; i < 2; i++) {
			// Each task parks a pool thread on hold for up to 10 seconds; if interrupted, for
			// example by shutdownNow, it restores the interrupt flag.
			processor.execute(() -> {
				try {
					hold.await(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			});
		}
		return hold;
	}

	/** Serves body under any path, announcing length bytes; returns the server's address. */
	private String serve(byte[] body, long length) throws Exception {
		// Port 0 lets the system pick a free port, read back from getAddress; keeping the server
		// in own lets stopAll stop it.
		own = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		own.createContext("/", exchange -> {
			// A positive length makes the JDK server announce exactly that many bytes, whatever
			// body.length is.
			exchange.sendResponseHeaders(200, length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.flush();
			exchange.close();
		});
		own.start();
		return "http://127.0.0.1:" + own.getAddress().getPort();
	}
}
