/*
 * Builds ResourceRequests for a Resource whose URI uses http or https; the constructor rejects any
 * other scheme with URISyntaxException. createRequest makes the builder itself the listener for
 * the request's outcome, and attaches the optional ResourceCallback as the status callback. It
 * also installs a ResourceParser over the resource and cache. Subclasses supply the onComplete and
 * onFailure methods.
 */
package com.renrelor.core.network;

import com.renrelor.core.network.parser.ResourceParser;
import com.renrelor.core.resource.cache.CacheStorage;
import com.renrelor.core.resource.model.Resource;

import java.net.URI;
import java.net.URISyntaxException;

public abstract class ResourceRequestBuilder implements RequestEventListener {
    private ResourceCallback callback;
    private CacheStorage cache;
    private Resource resource;
    private URI uri;

    public ResourceRequestBuilder(Resource resource, CacheStorage cache, ResourceCallback callback) throws URISyntaxException {
        this.resource = resource;
        String scheme = resource.getUri().getScheme();
        // The comparison is case-sensitive, so a scheme written "HTTP" is rejected.
        if (!scheme.equals("http") && !scheme.equals("https")) {
            throw new URISyntaxException(resource.getUri().toString(), "scheme invilidate fail");
        }
        this.uri = URI.create(resource.getUri().toString());
        this.cache = cache;
        this.callback = callback;
    }

    public ResourceRequestBuilder(Resource resource, CacheStorage cache) throws URISyntaxException {
        String scheme = resource.getUri().getScheme();
        if (!scheme.equals("http") && !scheme.equals("https")) {
            throw new URISyntaxException(resource.getUri().toString(), "scheme invilidate fail");
        }
        this.resource = resource;
        this.uri = URI.create(resource.getUri().toString());
        this.cache = cache;
    }

    public Request createRequest() {
        // The method code 1 and the null params go to Request unchanged. A builder made without a
        // callback sets no status callback on the request.
        Request request = new ResourceRequest(this, 1, this.uri, null);
        if (this.callback != null) {
            request.setStatusCallback(this.callback);
        }
        request.setParser(new ResourceParser(this.resource, this.cache));
        return request;
    }
}
