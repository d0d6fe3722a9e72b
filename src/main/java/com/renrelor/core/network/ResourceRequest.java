/*
 * Request subtype that forwards its outcome to the owning ResourceRequestBuilder. onComplete casts
 * the result to File and passes it, with this request, to the builder's onComplete. Failures reach
 * the builder's onFailure the same way.
 */
package com.renrelor.core.network;

import com.renrelor.core.exception.BaseException;

import java.io.File;
import java.net.URI;
import java.util.List;

import org.apache.http.HttpRequest;

class ResourceRequest extends Request {
    final ResourceRequestBuilder owner;

    ResourceRequest(ResourceRequestBuilder owner, int method, URI uri, List params) {
        super(method, uri, params);
        this.owner = owner;
    }

    public void deliverFile(File file) {
        this.owner.onComplete(this, file);
    }

    @Override
    public void onFailure(BaseException exception) {
        this.owner.onFailure(this, exception);
    }

    @Override
    public void processReadyRequest(HttpRequest httpRequest) {
    }

    @Override
    public void onComplete(Object obj) {
        deliverFile((File) obj);
    }
}
