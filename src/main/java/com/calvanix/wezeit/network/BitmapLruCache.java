package com.calvanix.wezeit.network;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

public class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

	/**
	 * The default maximum size of the cache.
	 */
	private final static int DEFAULT_MAX_HEAP_SIZE = 1024 * 1024;

	public BitmapLruCache() {

		// sizeOf measures each bitmap in bytes, so this caps the cache at 1048576
		// bytes.
		super(DEFAULT_MAX_HEAP_SIZE);

	}

	@Override
	protected int sizeOf(String key, Bitmap value) {

		return value.getRowBytes() * value.getHeight();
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
