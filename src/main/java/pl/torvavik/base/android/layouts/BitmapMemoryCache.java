/*
 * Holds one process-wide LruCache of bitmaps keyed by string, behind a lazily created instance.
 * The cache stays null until putMemoryCache supplies one, so getMemoryCache can return null before
 * that.
 */
package pl.torvavik.base.android.layouts;

import android.graphics.Bitmap;
import android.util.LruCache;

public class BitmapMemoryCache {

	protected LruCache<String, Bitmap> memoryCache;

	private static BitmapMemoryCache instance;

	protected BitmapMemoryCache() {

	}

	public static BitmapMemoryCache getInstance() {
		return instance != null ? instance : (instance = new BitmapMemoryCache());

	}

	public static LruCache<String, Bitmap> getMemoryCache() {
		return getInstance().memoryCache;
	}

	public static void putMemoryCache(LruCache<String, Bitmap> memoryCache) {
		getInstance().memoryCache = memoryCache;
	}

}
