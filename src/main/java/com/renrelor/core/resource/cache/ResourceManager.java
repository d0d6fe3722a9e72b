/*
 * Serves resources from a cache and starts downloads for missing ones, telling Observable
 * observers when each download ends. The pending map holds one Request per resource in flight:
 * loadWithCallback and request add it and hand it to the RequestProcessor, and CallbackRequest or
 * RequestListener remove it before notifying. decodeBitmap retries a smaller decode when memory
 * runs out.
 */
package com.renrelor.core.resource.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.renrelor.core.network.Request;
import com.renrelor.core.network.RequestProcessor;
import com.renrelor.core.network.ResourceCallback;
import com.renrelor.core.exception.BaseException;
import com.renrelor.core.exception.InternalException;
import com.renrelor.core.resource.model.LocalResource;
import com.renrelor.core.resource.model.RequestResource;
import com.renrelor.core.resource.model.Resource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.util.Map;
import java.util.Observable;
import java.util.concurrent.ConcurrentHashMap;

public class ResourceManager extends Observable {
    
	/**
	 * Keyed by resource, so two resources that compare equal share one download; ConcurrentHashMap
	 * rejects null keys, so a null resource throws.
	 */
	Map pending;
    CacheStorage cache;
    private Context context;
    private RequestProcessor downloader;
    private final boolean disabled = false;

    public ResourceManager(Context context, CacheStorage store, RequestProcessor downloader) {
        this.context = context;
        this.cache = store;
        this.downloader = downloader;
        this.pending = new ConcurrentHashMap();
    }

    // lets the request listeners in this package mark the manager as changed
    @Override
    protected synchronized void setChanged() {
        super.setChanged();
    }

    public Request load(final RequestResource src) throws URISyntaxException {
		return loadWithCallback (src,src);
    }
    
    /**
     * A resource that is already pending gets the existing Request back, and the new callback is
     * not attached to it, so only the first caller's callback hears the outcome.
     */
    public Request loadWithCallback (final Resource src, ResourceCallback callback) throws URISyntaxException {
    	Request r = null;
        if (pending.containsKey(src)) {
        	r = (Request) pending.get(src);
        } else {
            r = new CallbackRequest (this, src, cache, callback, src,callback).createRequest();
            pending.put(src, r);
            downloader.process(r);
        }
        return r;
    }

    /**
     * Returns null when the stream cannot be opened, for example when the cache file is missing,
     * or when memory runs out; callers get no exception.
     */
    public InputStream openCached(Uri uri) {
        try {
            return cache.openStream(uri);
        } catch (IOException e) {
            Log.e("RemoteResourceManager", e.getMessage());
        } catch (OutOfMemoryError e) {
            Log.e("RemoteResourceManager", e.getMessage());
        }
        return null;
    }
    
    /**
     * A LocalResource counts as available without touching the cache; any other resource needs its
     * cache file to exist.
     */
    public boolean isAvailable (Resource res) {
    	
    	
        // check pending
        if (pending.containsKey(res))
            return false;  // pending download to finish.
        else if (res instanceof LocalResource)
            return true;
        else return cache.contains(res.getUri());
    }

    public Uri toUri(Resource res) {
        return Uri.fromFile(toFile(res));
    }

    public File toFile(Resource res) {
        return cache.getFile(res.getUri());
    }
    public InputStream openStream(Resource res) {
        return openCached(res.getUri());
    }
    public Bitmap decodeBitmap(Resource res) throws BaseException {
        Bitmap bmp = null;
        // Each stream opened here is closed once it has been decoded.
        InputStream in = openStream(res);
        try {
            bmp = BitmapFactory.decodeStream(in);
        } catch (OutOfMemoryError e) {
            try {
				// The retry uses inSampleSize 2 and RGB_565: a 2000x1000 image needs 8,000,000
				// bytes at four bytes per pixel, but 1000x500 at two bytes needs 1,000,000. The
				// first stream was consumed, so a fresh one is opened.
				BitmapFactory.Options opt = new BitmapFactory.Options();
				opt.inPreferredConfig = Bitmap.Config.RGB_565;
				opt.inSampleSize = 2;
				closeStream(in);
				in = openStream(res);
				bmp = BitmapFactory.decodeStream(in, null, opt);
			} catch (OutOfMemoryError e1) {
				throw new InternalException(2004,e1);
			}
        } finally {
            closeStream(in);
        }
        return bmp;
    }

    private static void closeStream(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                Log.e("RemoteResourceManager", e.getMessage());
            }
        }
    }
    
    /**
     * A RequestResource goes through load, with itself as the callback. Other resources are
     * fetched only for http or https, in any letter case, and no callback is told of the result.
     */
    public Request request (Resource resource) throws URISyntaxException {
    	if (resource instanceof RequestResource){
    		return load((RequestResource)resource);
    	}else{
    		Request r = null;
	        if (pending.containsKey(resource)) {
	        	r = (Request) pending.get(resource);
	        } else {
	        	String  scheme=resource.getUri().getScheme().toLowerCase();
	        	if(scheme.equals("http")||scheme.equals("https")){
	        		r = new RequestListener (this, resource, cache, resource).createRequest();
		            pending.put(resource, r);
		            downloader.process(r);
	        	}else{
	        		throw new RuntimeException("request only support http");
	        	}
	        }
	        return r;
    	}
	}
}
