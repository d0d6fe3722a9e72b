/*
 * Tracks one download started by ResourceManager.loadWithCallback. On success or failure it clears
 * the resource's pending entry, forwards the outcome to the caller's callback, and notifies the
 * manager's observers with the resource.
 */
package com.renrelor.core.resource.cache;

import android.util.Log;

import com.renrelor.core.network.ResourceCallback;
import com.renrelor.core.network.Request;
import com.renrelor.core.network.ResourceRequestBuilder;
import com.renrelor.core.exception.BaseException;
import com.renrelor.core.resource.model.Resource;

import java.io.File;
import java.net.URISyntaxException;

class CallbackRequest extends ResourceRequestBuilder {
    final ResourceManager manager;
    final Resource pendingResource;
    final ResourceCallback callback;

    /**
     * loadWithCallback passes the same resource as both the request source and the pending key,
     * and passes the same callback twice, once to the builder and once kept here.
     */
    CallbackRequest(ResourceManager manager, Resource resource, CacheStorage store, ResourceCallback listener, Resource pendingResource, ResourceCallback callback) throws URISyntaxException {
        super(resource, store, listener);
        this.manager = manager;
        this.pendingResource = pendingResource;
        this.callback = callback;
        
    }

    public void finish(Request request, File result){
    	
    	Log.d("AbstractHttpRequest", "onComplete");
    	// setChanged must come before notifyObservers, or Observable skips the notification. The
    	// pending entry is dropped before the callback runs, so isAvailable no longer reports the
    	// resource as pending.
    	manager.setChanged();
    	manager.pending.remove(pendingResource);
    	callback.onComplete(request, result);
    	manager.notifyObservers(pendingResource);
    }

	@Override
	public void onComplete(Request request, Object result) {
		finish (request, (File) result);
		
	}

	@Override
	public void onFailure(Request request, BaseException error) {
		Log.d("AbstractHttpRequest", "onFailure");
		// The cached file is removed before the callback hears of the failure, so the callback
		// cannot read partial data; observers are told last, as on completion.
		manager.pending.remove(pendingResource);
		manager.cache.remove (pendingResource.getUri());
		manager.setChanged();
		callback.onFailure(request, error);
		manager.notifyObservers(pendingResource);
		error.printStackTrace();
	}

	

	
}
