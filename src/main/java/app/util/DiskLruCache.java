package app.util;

import java.io.File;
import java.io.IOException;

import app.download.HashUtils;

/**
 * A size-bounded disk cache of strings with an age limit, kept on Glide's DiskLruCache. Each entry
 * stores the time it was written and the text; keys are stored as their MD5, so any string can be
 * a key. The files live in the "http" folder of the given directory, because the underlying cache
 * deletes its whole folder when its journal is damaged.
 */
public class DiskLruCache {

    private final File directory;
    private final long maxSize;
    private final long lifetime;
    private com.bumptech.glide.disklrucache.DiskLruCache cache;

    /**
     * @param dir      parent folder
     * @param maxSize  bytes kept before the least recently used entries are dropped
     * @param lifetime milliseconds after which an entry is deleted when next read
     */
    public DiskLruCache(File dir, long maxSize, long lifetime) {
        this.directory = new File(dir, "http");
        this.maxSize = maxSize;
        this.lifetime = lifetime;
    }

    /** The cache is opened on first use, so the constructor does no disk work. */
    private com.bumptech.glide.disklrucache.DiskLruCache open() throws IOException {
        if (cache == null || cache.isClosed()) {
            // Version 1, two values per entry: 0 the write time, 1 the text.
            cache = com.bumptech.glide.disklrucache.DiskLruCache.open(directory, 1, 2, maxSize);
        }
        return cache;
    }

    /**
     * Returns the text stored under key if it was written at most maxAge milliseconds ago, else
     * null. Entries past the cache's lifetime are deleted.
     */
    public synchronized String get(String key, long maxAge) {
        try {
            com.bumptech.glide.disklrucache.DiskLruCache diskCache = open();
            String name = HashUtils.md5(key);
            com.bumptech.glide.disklrucache.DiskLruCache.Value value = diskCache.get(name);
            if (value == null) {
                return null;
            }
            long age = System.currentTimeMillis() - Long.parseLong(value.getString(0));
            if (age < 0 || age > lifetime) {
                diskCache.remove(name);
                return null;
            }
            if (age > maxAge) {
                return null;
            }
            return value.getString(1);
        } catch (IOException | NumberFormatException e) {
            return null;
        }
    }

    /** Stores text under key with the current time. Failures are dropped. */
    public synchronized void put(String key, String text) {
        if (text == null) {
            return;
        }
        com.bumptech.glide.disklrucache.DiskLruCache.Editor editor = null;
        try {
            editor = open().edit(HashUtils.md5(key));
            if (editor == null) {
                return;
            }
            editor.set(0, String.valueOf(System.currentTimeMillis()));
            editor.set(1, text);
            editor.commit();
        } catch (IOException ignored) {
        } finally {
            if (editor != null) {
                editor.abortUnlessCommitted();
            }
        }
    }
}
