package com.renrelor.core.resource.model;

import android.net.Uri;

import com.renrelor.core.network.ResourceCallback;

/**
 * A resource that is told itself how its download goes.
 */
public abstract class RequestResource extends Resource implements ResourceCallback {
    /**
     * Subclasses supply the ResourceCallback methods; progress reaches them only as a request's
     * status callback.
     */
    public RequestResource(Uri uri) {
        super(uri);
    }
}
