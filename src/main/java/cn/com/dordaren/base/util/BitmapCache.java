/*
 * Acts as Volley's in-memory image cache, keyed by URL, with LRU eviction bounded by the total
 * bytes of the stored bitmaps.
 */
package cn.com.dordaren.base.util;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader.ImageCache;

/**
 * Volley图片内存缓存，按字节数计算大小
 */
public class BitmapCache implements ImageCache {
	/** 最大10M **/
	private static final int MAX_SIZE = 10 * 1024 * 1024;

	private LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(MAX_SIZE) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			// Weighs each entry by its pixel bytes, so MAX_SIZE limits bytes rather than entries.
			return bitmap.getByteCount();
		}
	};

	@Override
	public Bitmap getBitmap(String url) {
		return mCache.get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		mCache.put(url, bitmap);
	}
}
