/*
 * Rejection handler for a ThreadPoolExecutor that makes room by dropping one queued task and
 * resubmitting the rejected one. For priority queues it removes the element the iterator returned
 * last; for other queues it polls the head. A dropped RequestTask.Task has its request cancelled
 * with InternalException code 2001. After shutdown, the rejected task is dropped without notice.
 */
package com.renrelor.core.task;

import com.renrelor.core.network.RequestTask;
import com.renrelor.core.exception.InternalException;

import java.util.Iterator;
import java.util.PriorityQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

public class OldestDiscardPolicy implements RejectedExecutionHandler {
    @Override
    public void rejectedExecution(Runnable runnable, ThreadPoolExecutor threadPoolExecutor) {
        Runnable discarded = null;
        if (!threadPoolExecutor.isShutdown()) {
            // drop one queued task (the last one iterated for priority queues) to make room
            if ((threadPoolExecutor.getQueue() instanceof PriorityBlockingQueue) || (threadPoolExecutor.getQueue() instanceof PriorityQueue)) {
                Iterator<Runnable> it = threadPoolExecutor.getQueue().iterator();
                while (it.hasNext()) {
                    discarded = it.next();
                }
                if (discarded != null) {
                    threadPoolExecutor.getQueue().remove(discarded);
                }
            } else {
                discarded = threadPoolExecutor.getQueue().poll();
            }
            if (discarded != null && (discarded instanceof RequestTask.Task)) {
                ((RequestTask.Task) discarded).getRequest().cancelRequest(new InternalException(2001, "rejectedExecution:oldest request Discard"));
            }
            // If the queue is still full, this resubmission can be rejected again, which calls
            // this handler once more.
            threadPoolExecutor.execute(runnable);
        }
    }
}
