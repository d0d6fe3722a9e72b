/*
 * Stores downloaded streams as files in a cache directory, each named from its URI through
 * FileNameUtils, while file-scheme URIs resolve to their own path. Data is copied into a temporary
 * sibling file and renamed into place once the copy ends; an IOException deletes the temporary
 * file before it is rethrown. Construction makes sure the directory exists and trims it when it
 * holds more than 1000 entries.
 */
package com.renrelor.core.resource.cache;

import android.net.Uri;
import android.util.Log;

import com.renrelor.core.network.ResourceCallback;
import com.renrelor.core.resource.model.ProgressStatusImp;
import com.renrelor.core.utils.FileNameUtils;
import com.renrelor.core.utils.FileUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ThreadPoolExecutor;

public class FileCache implements CacheStorage {
    private File cacheDir, baseDir;
    ThreadPoolExecutor executor;

    /**
     * Deletes children depth-first before their directory, since File.delete fails on a directory
     * that still has entries; a path that is neither a file nor a directory is left alone.
     */
    private void deleteRecursively(File root) {
        String[] files;
        if(root.isFile()) {
            Log.d("FileSysHandler", "Deleting: " + root.getName());
            root.delete();
        }
        else if(root.isDirectory()) {
            files = root.list();
            for(String file : files)
                deleteRecursively(new File(root, file));

            root.delete();
        }
    }

    public FileCache(ThreadPoolExecutor executor, File parentDir, String subDir, String filesPath) {
        this.executor = executor;
        this.baseDir = new File(parentDir, subDir);
        // baseDir is parentDir/subDir, and the cache directory sits under it at filesPath.
        File cacheDir = new File(baseDir, filesPath);
        FileUtils.ensureDirectory(cacheDir, true);
        this.cacheDir = cacheDir;

        trimOldFiles();
    }

    @Override
    public File store(Uri uri, InputStream in) throws IOException {
        in = new BufferedInputStream(in);
        int read;
        // The copy targets a .tmp file, so the final name that contains checks only appears after
        // the whole stream has been written.
        File tmp = this.getTempFile(uri);
        try {
            OutputStream output = new BufferedOutputStream(new FileOutputStream(tmp));
            byte[] buff = new byte[2048];
            // Stops on a read of 0 as well as -1, so a stream returning 0 bytes ends the copy
            // early. The output is closed even when the copy fails.
            try {
                while((read = in.read(buff)) > 0) {
                    output.write(buff, 0, read);
                }
            } finally {
                output.close();
            }
            File f = this.getFile(uri);
            tmp.renameTo(f);
            return f;
        } catch (IOException e) {
            // The partial temp file is deleted before the error reaches the caller.
            deleteRecursively(tmp);
            throw e;
        }
    }
    
    @Override
    public File storeWithProgress(Uri uri, InputStream in, long total,
            ResourceCallback statusUpdater) throws IOException {
    	
    	in = new BufferedInputStream(in);
        int read;
        File tmp = this.getTempFile(uri);
        try {
            OutputStream output = new BufferedOutputStream(new FileOutputStream(tmp));
            // Progress goes to statusUpdater after every chunk of up to 2048 bytes, measured
            // against total as the expected size.
            ProgressStatusImp status = new ProgressStatusImp((int)total);
            byte[] buff = new byte[2048];
            try {
                while((read = in.read(buff)) > 0) {
                    output.write(buff, 0, read);
                    status.increment(read);
                    statusUpdater.statusCallback(status);
                }
            } finally {
                output.close();
            }
            File f = this.getFile(uri);
            tmp.renameTo(f);
            return f;
        } catch (IOException e) {
            deleteRecursively(tmp);
            throw e;
        }
    }

    public void trimOldFiles() {
        // remove the last 50 listed files from cacheDir when there are more than 1000 files
        String[] files = cacheDir.list();
        if (files != null) {
            if (files.length > 1000) {
                // With 1200 entries, i runs from 1199 down to 1150 and deletes exactly 50;
                // File.list gives no guaranteed order, so which entries go depends on the listing,
                // not on their age.
                for (int i = files.length - 1; i > files.length - 1 - 50; i--) {
                    new File(cacheDir, files[i]).delete();
                }
            }
        }
    }
    
    public boolean contains(Uri uri) {
        return getFile(uri).exists();
    }
    
    public File getFile(Uri uri) {
        // A file-scheme URI maps to its own path rather than into the cache, so contains,
        // openStream and remove act on that file directly.
        if(uri.getScheme().equalsIgnoreCase("file"))
            return new File(uri.getPath());

        return new File(cacheDir.toString() + File.separator + FileNameUtils.toFileName(uri.toString()));
    }
    
    public File getTempFile(Uri uri) {
        return new File(cacheDir.toString() + File.separator + FileNameUtils.toFileName(uri.toString()) + ".tmp");
    }
    
    public InputStream openStream (Uri uri) throws IOException {
        return new FileInputStream(getFile(uri));
    }
    public void remove(Uri uri) {
        File file = getFile(uri);
        if (file.exists()){
	        deleteRecursively(file);
        }
    }
}
