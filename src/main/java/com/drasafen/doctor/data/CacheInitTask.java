package com.drasafen.doctor.data;

import java.io.File;

/**
 * 在后台线程中统计缓存目录下已有文件的总大小、个数和修改时间
 */
class CacheInitTask implements Runnable{

	final DataCache.FileCacheStore managerRef;
	
	CacheInitTask(DataCache.FileCacheStore cm){
		managerRef = cm;					//将DataCache的内部类FileCacheStore赋值给CacheInitTask
	}
	
	@SuppressWarnings("unchecked")
	public void run(){
		
		// Adds to the counters, so puts made while indexing runs stay counted. Every file counts,
		// and its last-modified time seeds the eviction order.
		File[] files = managerRef.cacheDir.listFiles();
		if(files != null){
			int size = 0;
			int count = 0;
			for(File f : files){
				size += managerRef.fileSize(f);
				++count;
				managerRef.fileTimes.put(f, f.lastModified());
			}
			managerRef.totalSize.addAndGet(size);
			managerRef.fileCount.addAndGet(count);
		}
	}
	
}
