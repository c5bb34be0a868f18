/*
 * One process-wide LruCache keyed by asset path and measured in kilobytes. load answers from it or
 * runs the caller's ImageLoadTask, whose onPostExecute later calls put. A miss fills the cache
 * asynchronously, and the next load of that path hits.
 */
package com.minevan.bubbles.koi.fish.wallpapers;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.LruCache;

/** The app's memory cache of decoded pictures by asset path, an eighth of the app's memory. */
public final class BitmapCache {
	private static BitmapCache instance;
	private final LruCache<String, BitmapDrawable> cache;

	private BitmapCache(int maxKilobytes) {
		cache = new LruCache<String, BitmapDrawable>(maxKilobytes) {
			@Override
			protected int sizeOf(String path, BitmapDrawable drawable) {
				// Sizes are whole kilobytes to match the limit's unit, so a bitmap under 1024
				// bytes counts as 0.
				return drawable.getBitmap().getByteCount() / 1024;
			}
		};
	}

	public static synchronized BitmapCache from(Context context) {
		if (instance == null) {
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			// getMemoryClass is in megabytes: a 64 MB class gives 64 * 1024 / 8 = 8192 KB.
			instance = new BitmapCache(am.getMemoryClass() * 1024 / 8);
		}
		return instance;
	}

	/** The cached picture, or null after starting the task that loads it. */
	public BitmapDrawable load(String path, ImageLoadTask task) {
		BitmapDrawable drawable = cache.get(path);
		if (drawable == null) {
			// The pool lets several pictures decode at once, and on a hit the task is never run.
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		return drawable;
	}

	void put(String path, BitmapDrawable drawable) {
		cache.put(path, drawable);
	}
}
