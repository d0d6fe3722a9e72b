/*
 * Tracks one plain download that ResourceManager.request starts for an http or https resource,
 * with no caller callback. On completion or failure it clears the pending entry and notifies the
 * manager's observers; on failure it also deletes the cached entry.
 */
package com.renrelor.core.resource.cache;

import com.renrelor.core.network.Request;
import com.renrelor.core.network.ResourceRequestBuilder;
import com.renrelor.core.exception.BaseException;
import com.renrelor.core.resource.model.Resource;

import java.io.File;
import java.net.URISyntaxException;

class RequestListener extends ResourceRequestBuilder {
    final ResourceManager manager;
    final Resource pendingResource;

    RequestListener(ResourceManager manager, Resource resource, CacheStorage store, Resource pendingResource) throws URISyntaxException {
        super(resource, store);
        this.manager = manager;
        this.pendingResource = pendingResource;
    }

    public void finish(Request request, File result){
    	// setChanged comes first so Observable actually delivers the resource. Pending is cleared
    	// before notifying, so observers already see the resource as available.
    	manager.setChanged();
    	manager.pending.remove(pendingResource);
    	manager.notifyObservers(pendingResource);
    }

	@Override
	public void onComplete(Request request, Object result) {
		finish (request, (File) result);
		
	}

	@Override
	public void onFailure(Request request, BaseException error) {
		// The partial cache entry is removed and observers are told, so they stop waiting;
		// isAvailable then reports the resource missing.
		manager.pending.remove(pendingResource);
		manager.cache.remove (pendingResource.getUri());
		manager.setChanged();
		manager.notifyObservers(pendingResource);
		error.printStackTrace();
	}
}
