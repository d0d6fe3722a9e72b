/*
 * Tests the task queue under a Robolectric runner by pinning the pool's single worker with a
 * latch, so that submitted tasks pile up in the queue, and then releasing it. One test checks the
 * order in which waiting PrioritizedTasks run. The other fills a one-slot queue through
 * ResourceManager.loadWithCallback, checks which request's callback hears the drop, and checks
 * what happens to a task submitted after shutdown.
 */
package com.renrelor.core.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import com.renrelor.core.exception.BaseException;
import com.renrelor.core.network.Request;
import com.renrelor.core.network.RequestProcessor;
import com.renrelor.core.network.RequestTask;
import com.renrelor.core.network.ResourceCallback;
import com.renrelor.core.resource.cache.FileCache;
import com.renrelor.core.resource.cache.ResourceManager;
import com.renrelor.core.resource.model.Resource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TaskQueueTest {

	/** RequestTask's queue runs the waiting PrioritizedTasks highest priority first. */
	@Test
	public void queuedTasksRunHighestPriorityFirst() throws Exception {
		RequestTask pool = new RequestTask(1);
		CountDownLatch hold = hold(pool);
		List<Integer> ran = Collections.synchronizedList(new ArrayList<Integer>());
		CountDownLatch all = new CountDownLatch(4);
		// The priorities are submitted out of order, so a plain first-in-first-out queue would run
		// LOW first and fail the final check.
		for (int priority : new int[] {PrioritizedTask.LOW, PrioritizedTask.VERY_HIGH, PrioritizedTask.NORMAL, PrioritizedTask.HIGH}) {
			pool.execute(new PrioritizedTask(priority) {
				public void run() {
					ran.add(getPriority());
					all.countDown();
				}
			});
		}
		hold.countDown();
		// The timeout makes a stuck pool fail the test instead of hanging it.
		assertTrue(all.await(10, TimeUnit.SECONDS));
		pool.shutdown();
		assertEquals(List.of(PrioritizedTask.VERY_HIGH, PrioritizedTask.HIGH, PrioritizedTask.NORMAL, PrioritizedTask.LOW), ran);
	}

	/** A full queue drops its oldest request, whose callback hears 2001; after shutdown a task is dropped quietly. */
	@Test
	public void fullQueueDropsOldestRequestWith2001() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// One thread and a one-slot queue: while hold occupies the thread, exactly one task can
		// wait, so the second request overflows the queue.
		ThreadPoolExecutor pool = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(1), new OldestDiscardPolicy());
		RequestProcessor processor = new RequestProcessor() {
			public int getPriority(Request request) {
				return PrioritizedTask.NORMAL;
			}

			public Object process(Request request) {
				RequestTask.Task task = new RequestTask.Task(request, getPriority(request));
				pool.execute(task);
				return task;
			}
		};
		ResourceManager manager = new ResourceManager(context, new FileCache(pool, context.getCacheDir(), "files", "q"), processor);
		CountDownLatch hold = hold(pool);
		Told first = new Told();
		Told second = new Told();
		Request dropped = manager.loadWithCallback(new Resource(Uri.parse("http://127.0.0.1:9/a")), first);
		Request kept = manager.loadWithCallback(new Resource(Uri.parse("http://127.0.0.1:9/b")), second);

		// This is checked with no wait while the worker is still held, so the drop must be
		// reported before the second loadWithCallback returns.
		assertEquals(2001, first.error.getCode());
		assertEquals(dropped, first.request);
		assertNull(second.error);
		assertEquals(kept, ((RequestTask.Task) pool.getQueue().peek()).getRequest());

		// shutdownNow interrupts the held worker, and countDown releases it as well, so
		// termination does not depend on the interrupt alone.
		pool.shutdownNow();
		hold.countDown();
		// The pool is shut down, so this task goes to the rejection policy; the test passes only
		// if this call does not throw.
		pool.execute(() -> { throw new AssertionError("ran after shutdown"); });
		assertTrue(pool.awaitTermination(10, TimeUnit.SECONDS));
	}

	static class Told implements ResourceCallback {
		volatile Request request;
		volatile BaseException error;

		public void onComplete(Request request, Object obj) { this.request = request; }
		public void onFailure(Request request, BaseException e) { this.request = request; error = e; }
		public void statusCallback(Object obj) { }
	}

	/** Occupies the pool's one thread until the returned latch is released. */
	private static CountDownLatch hold(ThreadPoolExecutor pool) {
		CountDownLatch hold = new CountDownLatch(1);
		pool.execute(() -> {
			try {
				hold.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				// Restores the interrupt flag that shutdownNow set, so the worker can still exit.
				Thread.currentThread().interrupt();
			}
		});
		return hold;
	}
}
