package com.renrelor.core.network.parser;

import com.renrelor.core.network.Request;
import com.renrelor.core.network.ResourceCallback;
import com.renrelor.core.network.StatusCallback;
import com.renrelor.core.resource.cache.CacheStorage;
import com.renrelor.core.resource.model.Resource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stores a response body in the cache under the resource's Uri and gives back the file.
 */
public class ResourceParser {
    private final Resource resource;
    private final CacheStorage cache;

    public ResourceParser(Resource resource, CacheStorage cache) {
        this.resource = resource;
        this.cache = cache;
    }

    /**
     * Reports progress while storing when the request's status callback is a ResourceCallback.
     */
    public File parse(Request request, InputStream in, long length) throws IOException {
        StatusCallback callback = request.getStatusCallback();
        // Also false for a null callback, which gets the plain store.
        if (callback instanceof ResourceCallback) {
            // Keyed by the resource's Uri, so resources equal by Uri share one cache entry; length
            // may be -1.
            return cache.storeWithProgress(resource.getUri(), in, length, (ResourceCallback) callback);
        }
        return cache.store(resource.getUri(), in);
    }
}
