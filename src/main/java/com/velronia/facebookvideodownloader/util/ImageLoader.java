/*
 * Keeps decoded thumbnails in one LruCache shared by the whole process; callers store with
 * addBitmapToMemoryCache and read back with getBitmapFromMemoryCache, and both accept a null key.
 */
package com.velronia.facebookvideodownloader.util;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Process-wide in-memory cache of video thumbnails, keyed by name. The cache is bounded by bytes
 * (1/8 of the VM's maximum memory) and evicts the least recently used bitmaps first.
 */
public class ImageLoader {

    private static final ImageLoader INSTANCE = new ImageLoader();

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    private final LruCache<String, Bitmap> memoryCache;

    private ImageLoader() {
        // Worked example: a 256 MB heap limit gives 33,554,432 bytes. maxMemory returns
        // Long.MAX_VALUE when the VM has no limit, so the value is capped to the int that LruCache
        // takes.
        long cacheSize = Runtime.getRuntime().maxMemory() / 8;
        if (cacheSize > Integer.MAX_VALUE) {
            cacheSize = Integer.MAX_VALUE;
        }
        // LruCache rejects a maximum size of 0 or less, so the size is kept at least 1.
        memoryCache = new LruCache<String, Bitmap>((int) Math.max(1, cacheSize)) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Sizes are counted in bytes to match the byte limit, e.g. a 320 by 180 ARGB_8888
                // thumbnail counts 230,400.
                return bitmap.getByteCount();
            }
        };
    }

    /**
     * Null keys and null bitmaps are ignored. A key already cached keeps its existing bitmap.
     */
    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        if (key == null || bitmap == null) {
            return;
        }
        synchronized (memoryCache) {
            // Checking and putting under one lock keeps two threads adding the same key from
            // replacing each other's bitmap.
            if (memoryCache.get(key) == null) {
                memoryCache.put(key, bitmap);
            }
        }
    }

    /**
     * Returns null when the key is null or not cached.
     */
    public Bitmap getBitmapFromMemoryCache(String key) {
        if (key == null) {
            return null;
        }
        return memoryCache.get(key);
    }
}
