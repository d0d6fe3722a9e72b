/*
 * Runs each Request on a fixed pool of worker threads and reports the outcome through the
 * request's own callbacks. process wraps the request in a Task carrying its priority and queues
 * it. On a worker thread the Task builds a GET, lets the request add headers, copies them onto an
 * HttpURLConnection and passes the body, wrapped in LengthCheckedStream, to the request's parser.
 * An IOException from any of these steps reaches onFailure; otherwise the parser's result reaches
 * onComplete.
 */
package com.renrelor.core.network;

import com.renrelor.core.exception.BaseException;
import com.renrelor.core.exception.InternalException;
import com.renrelor.core.task.OldestDiscardPolicy;
import com.renrelor.core.task.PrioritizedTask;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.apache.http.HttpRequest;
import org.apache.http.message.BasicHttpRequest;

/**
 * Runs requests on a pool of threads, taking queued requests by priority.
 */
public class RequestTask extends ThreadPoolExecutor implements RequestProcessor {

    public RequestTask(int poolSize) {
        // Core and maximum size are both poolSize and the PriorityBlockingQueue is unbounded, so
        // the pool never grows past poolSize and extra tasks wait in the queue. The 60-second
        // keep-alive affects no thread unless core threads are allowed to time out.
        super(poolSize, poolSize, 60, TimeUnit.SECONDS, new PriorityBlockingQueue<Runnable>(), new OldestDiscardPolicy());
    }

    @Override
    public int getPriority(Request request) {
        return PrioritizedTask.NORMAL;
    }

    /**
     * Queues the request and returns its task; the result goes to the request's onComplete.
     */
    @Override
    public Object process(Request request) throws BaseException {
        Task task = new Task(request, getPriority(request));
        execute(task);
        return task;
    }

    /**
     * GETs the request's URI and hands the body to the request's parser.
     */
    public static class Task extends PrioritizedTask {
        private final Request request;

        public Task(Request request, int priority) {
            super(priority);
            this.request = request;
        }

        public Request getRequest() {
            return this.request;
        }

        @Override
        public void run() {
            Object result;
            HttpURLConnection connection = null;
            try {
                // This request object is never sent; it only gathers the headers that
                // processReadyRequest adds, and the loop below copies them onto the real
                // connection.
                HttpRequest httpRequest = new BasicHttpRequest("GET", request.getUri().toString());
                request.processReadyRequest(httpRequest);
                connection = (HttpURLConnection) request.getUri().toURL().openConnection();
                connection.setRequestMethod("GET");
                for (Header header : httpRequest.getAllHeaders()) {
                    connection.setRequestProperty(header.getName(), header.getValue());
                }
                int status = connection.getResponseCode();
                // Only 200 passes; any other status, such as 204 or 404, fails the request before
                // the body is read.
                if (status != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + status + " for " + request.getUri());
                }
                // This is -1 when the response has no Content-Length; the stream then checks
                // nothing, and the parser receives -1.
                long length = connection.getContentLengthLong();
                InputStream in = new LengthCheckedStream(connection.getInputStream(), length);
                try {
                    result = request.getParser().parse(request, in, length);
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                request.onFailure(new InternalException(2002, e));
                return;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            // This runs after the connection is released and outside the try, so an exception
            // thrown by onComplete is not turned into onFailure.
            request.onComplete(result);
        }
    }

    /**
     * Fails the read at the end of a body shorter than the announced length, which
     * HttpURLConnection would otherwise end quietly, so a cut-off download is not stored as whole.
     */
    private static class LengthCheckedStream extends FilterInputStream {
        private final long expected;
        private long count;

        LengthCheckedStream(InputStream in, long expected) {
            super(in);
            this.expected = expected;
        }

        @Override
        public int read(byte[] buffer, int offset, int length) throws IOException {
            // Example: with expected 1000, if reads totalling 600 bytes are followed by end of
            // stream (-1), the read throws "body ended after 600 of 1000 bytes". A zero-byte read
            // changes nothing.
            int read = super.read(buffer, offset, length);
            if (read > 0) {
                count += read;
            } else if (read < 0 && expected >= 0 && count < expected) {
                throw new IOException("body ended after " + count + " of " + expected + " bytes");
            }
            return read;
        }
    }
}
