/*
 * Declares a URI-keyed file cache that stores a stream, with or without progress reports, and
 * checks, opens, locates or removes the stored file.
 */
package com.renrelor.core.resource.cache;

import android.net.Uri;

import com.renrelor.core.network.ResourceCallback;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public interface CacheStorage {
	public File store(Uri uri, InputStream in) throws IOException;
	public File storeWithProgress(Uri uri, InputStream in, long total,ResourceCallback statusUpdater) throws IOException;
    public boolean contains(Uri uri);
    public InputStream openStream (Uri uri) throws IOException;
    public File getFile (Uri uri);
    public void remove (Uri uri);
}
