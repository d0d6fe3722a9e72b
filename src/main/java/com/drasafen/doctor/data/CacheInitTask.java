package com.drasafen.doctor.data;

import java.io.File;

/**
 * 在后台线程中统计缓存目录下已有文件的总大小、个数和修改时间
 */
class CacheInitTask implements Runnable{

	final DataCache.FileCacheStore store;
	
	CacheInitTask(DataCache.FileCacheStore store){
		this.store = store;					//将DataCache的内部类FileCacheStore赋值给CacheInitTask
	}
	
	@SuppressWarnings("unchecked")
	public void run(){
		
		// Adds to the counters, so puts made while indexing runs stay counted. Every file counts,
		// and its last-modified time seeds the eviction order.
		File[] files = store.cacheDir.listFiles();
		if(files != null){
			int size = 0;
			int count = 0;
			for(File f : files){
				size += store.fileSize(f);
				++count;
				store.fileTimes.put(f, f.lastModified());
			}
			store.totalSize.addAndGet(size);
			store.fileCount.addAndGet(count);
		}
	}
	
}
