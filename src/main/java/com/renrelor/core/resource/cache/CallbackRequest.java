package com.renrelor.core.resource.cache;

import android.util.Log;

import com.renrelor.core.network.ResourceCallback;
import com.renrelor.core.network.Request;
import com.renrelor.core.network.ResourceRequestBuilder;
import com.renrelor.core.exception.BaseException;
import com.renrelor.core.resource.model.Resource;

import java.io.File;
import java.net.URISyntaxException;

/**
 * Like RequestListener, but also forwards completion and failure to a caller-supplied
 * ResourceCallback.
 */
class CallbackRequest extends ResourceRequestBuilder {
    final ResourceManager manager;
    final Resource resource3;
    final ResourceCallback listener;

    CallbackRequest(ResourceManager manager, Resource resource, CacheStorage store, ResourceCallback listener, Resource resource3, ResourceCallback callback) throws URISyntaxException {
        // The superclass gets the listener argument, but this class forwards to the callback
        // argument; ResourceManager passes the same object for both.
        super(resource, store, listener);
        this.manager = manager;
        this.resource3 = resource3;
        this.listener = callback;
        
    }

    /**
     * The pending entry is removed before the callback runs, so the callback already sees the
     * resource as available; observers are notified last.
     */
    public void finish(Request request, File result){
    	
    	Log.d("AbstractHttpRequest", "onComplete");
    	manager.setChanged();
    	manager.pending.remove(resource3);
    	listener.onComplete(request, result);
    	manager.notifyObservers(resource3);
    }

	@Override
	public void onComplete(Request request, Object result) {
		finish (request, (File) result);
		
	}

	@Override
	public void onFailure(Request request, BaseException error) {
		Log.d("AbstractHttpRequest", "onFailure");
		// The cached file is removed before the listener hears of the failure, so the listener
		// cannot read partial data; observers are told last, as on completion.
		manager.pending.remove(resource3);
		manager.cache.remove (resource3.getUri());
		manager.setChanged();
		listener.onFailure(request, error);
		manager.notifyObservers(resource3);
		error.printStackTrace();
	}

	

	
}
