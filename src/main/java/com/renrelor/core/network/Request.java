package com.renrelor.core.network;

import com.renrelor.core.exception.BaseException;
import com.renrelor.core.network.parser.ResourceParser;

import java.net.URI;
import java.util.List;

import org.apache.http.HttpRequest;

/**
 * One request to a URI: the parser turns the response body into the result, which goes to
 * onComplete; an error goes to onFailure.
 */
public abstract class Request implements RequestCallback {
    private final int method;
    private final URI uri;
    private final List params;
    /**
     * May stay null; ResourceParser then stores without progress.
     */
    private StatusCallback statusCallback;
    /**
     * Must be set before the request is queued: Task.run calls it without a null check, and that
     * NullPointerException is not an IOException, so it reaches neither callback.
     */
    private ResourceParser parser;

    public Request(int method, URI uri, List params) {
        this.method = method;
        this.uri = uri;
        this.params = params;
    }

    public URI getUri() {
        return this.uri;
    }

    public StatusCallback getStatusCallback() {
        return this.statusCallback;
    }

    public void setStatusCallback(StatusCallback statusCallback) {
        this.statusCallback = statusCallback;
    }

    public ResourceParser getParser() {
        return this.parser;
    }

    public void setParser(ResourceParser parser) {
        this.parser = parser;
    }

    /**
     * Fails the request with the given error, for a request that will not run.
     */
    public void cancelRequest(BaseException exception) {
        // Goes to the same onFailure a failed download uses, so callers handle both alike.
        onFailure(exception);
    }

    /**
     * Sees the outgoing request before it is sent; headers added here are sent with it.
     */
    public abstract void processReadyRequest(HttpRequest httpRequest);

    @Override
    public abstract void onComplete(Object obj);

    @Override
    public abstract void onFailure(BaseException exception);
}
