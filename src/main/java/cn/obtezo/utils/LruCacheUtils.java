package cn.obtezo.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Process-wide memory cache of decoded bitmaps, keyed by resource id. Evicted bitmaps are not
 * recycled, because views may still show them.
 */
public class LruCacheUtils {
	private static LruCacheUtils mIns = null;
	private LruCache<String, Bitmap> mMemoryCache;

	private LruCacheUtils() {
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount();
			}
		};
	}

	public static synchronized LruCacheUtils getIns() {
		if (mIns == null) {
			mIns = new LruCacheUtils();
		}
		return mIns;
	}

	public Bitmap getBitmapFromMemCache(String key) {
		return mMemoryCache.get(key);
	}

	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		if (key != null && bitmap != null && getBitmapFromMemCache(key) == null) {
			mMemoryCache.put(key, bitmap);
		}
	}
}
