/*
 * A file-backed string and JSON cache: each key's value is written to its own file in one
 * directory, and one instance per directory and process is handed out from a static map. A
 * FileCacheStore owns that directory and keeps atomic totals of bytes and files, plus a map of
 * each file's last-use time. put writes the file and then calls recordFile, which evicts the least
 * recently used files until the count and size limits fit. The store's constructor starts a
 * background CacheInitTask that adds files already on disk to those totals, and reads refresh a
 * file's use time and honour an optional expiry header that CacheCodec parses and strips.
 */
package com.drasafen.doctor.data;

import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

public class DataCache {

    /**
     * Compared against sums of File.length(), so the limit is 50,000,000 bytes.
     */
    private static final int MAX_SIZE = 50000000; //最大总大小：50M
    /**
     * Integer.MAX_VALUE makes the count limit unreachable in practice, so size is the working
     * bound.
     */
    private static final int MAX_COUNT = Integer.MAX_VALUE; 
    /**
     * Filled only by openAt and never emptied, so every instance stays reachable for the life of
     * the class.
     */
    private static Map instances = new HashMap();

    private FileCacheStore store;

    /**
     * Throws RuntimeException when the directory is missing and cannot be created; otherwise the
     * new store starts indexing at once.
     */
    private DataCache(File cacheDir, long maxSize, int maxCount) {
        if (!cacheDir.exists() && !cacheDir.mkdirs()) {
            throw new RuntimeException("can't make dirs in "
                    + cacheDir.getAbsolutePath());
        }
        store = new FileCacheStore(cacheDir, maxSize, maxCount);
    }

    /**
     * 使用默认的cache目录和参数.
     */
    public static DataCache openDefault(Context ctx) {
        // Files go under the context's cache directory in "ACache".
        return openNamed(ctx, "ACache");
    }

    /**
     * 使用默认的cache参数，把数据缓存到：/data/data/{package}/cache/{name}目录下.
     */
    public static DataCache openNamed(Context ctx, String name) {
        File f = new File(ctx.getCacheDir(), name);
        return openAt(f, MAX_SIZE, MAX_COUNT);
    }

    /**
     * 使用指定目录.
     * 
     * @param file 缓存目录
     * @param maxSize 指定cache总大小
     * @param maxCount 指定文件个数
     */
    public static DataCache openAt(File file, long maxSize, int maxCount) {
        // Lookup and insert build the same key, since an absolute File prints as its absolute
        // path, e.g. ".../cache/ACache_1234". The first caller's limits win, and later calls with
        // other limits get the existing instance.
        DataCache manager = (DataCache) instances.get(file
                .getAbsoluteFile() + processSuffix());
        if (manager == null) {
            manager = new DataCache(file, maxSize, maxCount);
            instances.put(file.getAbsolutePath() + processSuffix(), manager);
        }
        return manager;
    }

    /**
     * 同一文件不同进程中保持多个cache实例，需要进程id做key区分
     */
    private static String processSuffix() {
        return "_" + android.os.Process.myPid();
    }

    /**
     * 从缓存读取字符串数据
     * 
     * @param key 缓存key
     * @return 返回null如果不存在，或者已经超时，或者读取失败
     */
    public String getAsString(String key) {
        // touchFile refreshes the file's use time before reading, so even a read that then finds
        // the value expired counts as use.
        File f = store.touchFile(key);
        if(!f.exists()) return null;
        
        BufferedReader bfile = null;
        try {
            StringBuilder bs = new StringBuilder();
            char[] buffer = new char[1024];
            int read;
            bfile = new BufferedReader(new FileReader(f));
            // Read as characters, so a multi-line value keeps its line breaks.
            while ((read = bfile.read(buffer)) != -1) {
                bs.append(buffer, 0, read);
            }
            String str = bs.toString();
            // An expired value is deleted through remove, which also takes its size and count out
            // of the totals.
            if (CacheCodec.isStringExpired(str)) {
                remove(key);
                return null;
            }
            return CacheCodec.stripHeader(str);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bfile != null) {
                try {
                    bfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * 缓存字符串
     * 
     * @param key 缓存key
     * @param value 缓存value
     */
    public void put(String key, String value) {
        // put adds no expiry header, so a value written here only expires if it already starts
        // with one.
        // An earlier value is removed first, so its count and size leave the totals.
        store.remove(key);
        File file = store.getFileForKey(key);
        BufferedWriter bfile = null;
        try {
            bfile = new BufferedWriter(new FileWriter(file),
                    1024);
            bfile.write(value);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bfile != null) {
                try {
                    try {
                        bfile.flush();
                    } finally {
                        bfile.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // This runs in finally, so a file whose write failed part-way is still counted, timed
            // and may trigger eviction.
            store.recordFile(file);
        }
    }
 

    /**
     * 缓存JSONObject
     * 
     * @param key 缓存key
     * @param jsonVal 缓存value
     */
    public void putJson(String key, JSONObject jsonVal) {
        // Stored as the object's JSON text through put, so it gets no expiry header.
        put(key, jsonVal.toString());
    }

    /**
     * 获取缓存JSONObject
     * 
     * @param key 缓存key
     */
    public JSONObject getAsJSONObject(String key) {
        // A missing or expired key gives a null string; parsing null or malformed text throws, is
        // caught here, and leaves the result null.
        String JSONString = getAsString(key);
        JSONObject obj = null;
        try {
            obj = new JSONObject(JSONString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }


    /**
     * True only when a file existed for the key and was deleted.
     */
    public boolean remove(String key) {
        return store.remove(key);
    }

    /**
     * CacheValue Helper Class
     * 实现简单的编码解码方式来实现数据的超时
     */
    private static class CacheCodec {

        /**
         * 判断缓存是否已经超时
         */
        private static boolean isStringExpired(String value) {
            // The header is ASCII digits, '-' and a space, so byte positions from getBytes match
            // character positions within it.
            return isExpired(value.getBytes());
        }

        /**
         * 判断缓存是否已经超时
         */
        private static boolean isExpired(byte[] data) {
            String[] times = splitHeader(data);
            if (null == times || times.length != 2) {
                return false;
            }
            String str_createTime = times[0];
            // Leading zeros of the padded creation time are dropped before parsing:
            // "0000000005000" becomes "5000".
            while (str_createTime.startsWith("0")) {
                str_createTime = str_createTime.substring(1,
                        str_createTime.length());
            }
            long createTime = Long.valueOf(str_createTime);
            long duration = Long.valueOf(times[1]);
            // The lifetime is in seconds and the creation time in milliseconds. Example: header
            // "0000000005000-60 " expires once the clock passes 5000 + 60 × 1000 = 65000 ms.
            if (System.currentTimeMillis() > (createTime + duration * 1000)) {
                return true;
            } else {
                return false;
            }
        }

        /**
         * Bytes 0–12 hold the creation time, byte 13 the '-', and bytes 14 up to the first space
         * the lifetime; hasHeader has already checked this layout.
         */
        private static String[] splitHeader(byte[] data) {
            if (!hasHeader(data)) {
                return null;
            }
            int start = 0;
            int end = 13;
            String createTime = new String(copyOfRange(data, start, end));
            start = 14;
            end = indexOfChar(data, ' ');
            String lifetime = new String(copyOfRange(data, start, end));
            return new String[] { createTime, lifetime };
        }

        /**
         * Same contract as Arrays.copyOfRange: a negative length throws, and positions past the
         * end of original stay zero.
         */
        private static byte[] copyOfRange(byte[] original, int from, int to) {
            int newLength = to - from;
            if (newLength < 0)
                throw new IllegalArgumentException(from + " > " + to);
            byte[] copy = new byte[newLength];
            System.arraycopy(original, from, copy, 0,
                    Math.min(original.length - from, newLength));
            return copy;
        }

        /**
         * Returns the first byte equal to key, or -1; only ASCII keys can match a single byte.
         */
        private static int indexOfChar(byte[] data, char key) {
            for (int i = 0; i < data.length; i++) {
                if (data[i] == key) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * 判断缓存的数据是否有头部检测信息
         * 
         * @param data
         */
        private static boolean hasHeader(byte[] data) {
            // The shortest valid header is 13 digits, '-', one digit and a space, 16 bytes, so 15
            // or fewer cannot hold one. "0000000005000-60 hello" passes.
            if (null == data || data.length <= 15) {
                return false;
            }
            // The header must be digits, so a value that merely has a dash at 13 is left whole.
            if (data[13] == '-' && indexOfChar(data, ' ') > 14
                    && new String(data, 0, indexOfChar(data, ' ')).matches("\\d{13}-\\d+")) {
                return true;
            }
            return false;
        }

        /**
         * 去掉头部检测信息
         * 
         * @param value
         */
        private static String stripHeader(String value) {
            if (null == value)
                return value;
            if (!hasHeader(value.getBytes())) {
                return value;
            }
            // Everything after the first space is the value; the header itself contains no other
            // space.
            return value.substring(value.indexOf(' ') + 1, value.length());
        }

    }

    /**
     * 缓存管理器
     * 
     */
    public class FileCacheStore {
        /**
         * Also read by CacheInitTask to list the files already stored.
         */
        protected File cacheDir;
        /**
         * Bytes held by all recorded files; atomic because the indexing thread adds to it while
         * callers write and evict.
         */
        final AtomicLong totalSize;
        /**
         * Number of recorded files, updated by recordFile, remove and the indexing thread.
         */
        final AtomicInteger fileCount;
        private final long maxSize;
        private final int maxCount;
        /**
         * File to last-use time in milliseconds; the file with the smallest value is evicted
         * first. The synchronized wrapper covers single calls from both threads, and iteration in
         * evictOldest locks the map explicitly, as such a wrapper requires.
         */
        final Map fileTimes = Collections.synchronizedMap(new HashMap());

        /**
         * Counters start at zero and the indexing thread adds to them afterwards, so limits
         * checked right after opening see only the files recorded so far.
         */
        private FileCacheStore(File cDir, long sizeLimit, int countLimit) {
            cacheDir = cDir;
            maxSize = sizeLimit;
            maxCount = countLimit;
            totalSize = new AtomicLong();
            fileCount = new AtomicInteger();
            startIndexing();
        }

        /**
         * 修改文件的最后修改时间，并记录到{@link #fileTimes}
         */
        private File touchFile(String key) {
            // The time is also written to the file's lastModified, so after a restart
            // CacheInitTask seeds the same eviction order from disk.
            File f = getFileForKey(key);
            // Only a stored file is recorded, so a read of a missing key leaves nothing to evict.
            if (f.exists()) {
                Long currentTime = System.currentTimeMillis();
                f.setLastModified(currentTime);
                fileTimes.put(f, currentTime);
            }
            return f;
        }

        /**
         * 在后台线程中统计已有的缓存文件
         */
        private void startIndexing() {
            // Each new store starts one unjoined thread, so puts and evictions can run before
            // indexing has finished.
            new Thread(new CacheInitTask(this)).start();
        }

        /**
         * 把文件加到缓存，如果超出了缓存限制，把旧的文件删除。每次在{@link #fileCount}
         * 和{@link #totalSize}原子自增。
         */
        private void recordFile(File f) {
            // The increment in the loop condition tests the count including the new file. Example:
            // maxCount 3 with 3 files: 4 > 3 evicts one and drops the count to 2, then 3 > 3 fails
            // and the final add makes it 3 again.
            int curCount = fileCount.get();
            while (++curCount > maxCount) {
                long size = evictOldest();
                totalSize.addAndGet(-size);
                curCount = fileCount.addAndGet(-1);
            }
            fileCount.addAndGet(1);

            // 计算总大小是否超出了缓存大小
            long fileSize = fileSize(f);
            // The new file is not in fileTimes yet, so it can never be chosen for eviction while
            // room is being made for it. Example: maxSize 100, total 90, new file 20: evicting a
            // 15-byte file gives 75 + 20 = 95, which fits, and the total becomes 95.
            long curSize = totalSize.get();
            // Evicts until the new file's size fits under maxSize, or nothing is left to evict, then
            // adds that size.
            while (curSize + fileSize > maxSize && !fileTimes.isEmpty()) {
                long size = evictOldest();
                curSize = totalSize.addAndGet(-size);
            }
            totalSize.addAndGet(fileSize);
            Long currentTime = System.currentTimeMillis();
            f.setLastModified(currentTime);
            fileTimes.put(f, currentTime);
        }

        /**
         * 把最老的那个文件删除，并返回删除文件的大小
         */
        private long evictOldest() {
            // An empty map yields 0, so callers subtract nothing.
            if (fileTimes.isEmpty()) {
                return 0;
            }

            File oldest = null;
            Long oldestTimestamp = null;

            // Linear scan under the map's lock for the smallest timestamp; ties keep the entry met
            // first.
            synchronized (fileTimes) {
                Set entries = fileTimes.entrySet();
                for (Iterator iter = entries.iterator(); iter.hasNext();) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    if (oldest == null) {
                        oldest = (File) entry.getKey();
                        oldestTimestamp = (Long) entry.getValue();
                        continue;
                    }

                    Long timestamp = (Long) entry.getValue();
                    if (timestamp < oldestTimestamp) {
                        oldest = (File) entry.getKey();
                        oldestTimestamp = timestamp;
                    }
                }
            }

            // The size is read before deleting because length() of a deleted file is 0. The map
            // entry is dropped only when the delete succeeds.
            long fileSize = fileSize(oldest);
            if (oldest.delete()) {
                fileTimes.remove(oldest);
            }
            return fileSize;
        }

        /**
         * File.length() gives 0 for a missing file, which lets remove and eviction measure files
         * safely before deleting them.
         */
        long fileSize(File f) {
            return f.length();
        }

        private File getFileForKey(String key) {
            // The file name is the key's decimal hashCode, possibly negative: "a" maps to "97" and
            // "ab" to "3105".
            return new File(cacheDir, key.hashCode() + "");
        }

        /**
         * As in eviction, the size is measured before the delete; the totals change only when a
         * file was actually deleted.
         */
        private boolean remove(String key) {
            File file = getFileForKey(key);
            long size = fileSize(file);
            // False when no file existed for the key; a removed file leaves the totals.
            if (!file.delete()) {
                return false;
            }
            fileTimes.remove(file);
            totalSize.addAndGet(-size);
            fileCount.addAndGet(-1);
            return true;
        }
    }

}
