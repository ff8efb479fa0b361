package com.calvanix.wezeit.tools;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

public class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

	/**
	 * The default maximum size of the cache.
	 */
	private final static int DEFAULT_MAX_HEAP_SIZE = 1024 * 1024;

	public BitmapLruCache() {

		// With the default sizeOf, LruCache counts entries, so this caps the cache at 1048576
		// bitmaps, not bytes.
		super(DEFAULT_MAX_HEAP_SIZE);

	}

	@Override
	public final Bitmap getBitmap(String url) {

		return get(url);
	}

	@Override
	public final void putBitmap(String url, Bitmap bitmap) {

		put(url, bitmap);
	}

}
