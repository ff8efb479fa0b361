/*
 * Stand-in for ImageViewEx (net.frakbot.imageviewex), which no registry serves: ImageViewNext, an
 * ImageView that loads its picture from a URL (http(s), file path or file: URL). A plain working
 * view: setUrl starts the load on a background thread (after a check of a small memory cache);
 * the bitmap is set and the load callbacks run on the main thread, so callbacks set right after
 * setUrl are still heard. A failed load shows the error drawable (the view's own, or the one set
 * for the class).
 */
package net.frakbot.imageviewex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageViewNext extends ImageView {

    /** Where a picture came from. */
    public enum CacheLevel {
        MEMORY, DISK, NETWORK
    }

    public interface ImageLoadCompletionListener {
        void onLoadStarted(ImageViewNext v, CacheLevel loadingFrom);

        void onLoadError(ImageViewNext v, CacheLevel loadingFrom);

        void onLoadCompleted(ImageViewNext v, CacheLevel loadingFrom);
    }

    private static final LruCache<String, Bitmap> sMemoryCache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    private static int sClassErrorDrawableRes;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private String mUrl;
    private Drawable mErrorDrawable;
    private float mRadius;
    private ImageLoadCompletionListener mLoadCallbacks;

    public ImageViewNext(Context context) {
        super(context);
    }

    public ImageViewNext(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageViewNext(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Error picture for every ImageViewNext that has none of its own (a drawable or colour id). */
    public static void setClassErrorDrawable(int resId) {
        sClassErrorDrawableRes = resId;
    }

    public void setErrorDrawable(Drawable drawable) {
        mErrorDrawable = drawable;
    }

    /** Corner radius of the picture; the stand-in keeps square corners whatever the value. */
    public void setRadius(float radius) {
        mRadius = radius;
    }

    public void setLoadCallbacks(ImageLoadCompletionListener listener) {
        mLoadCallbacks = listener;
    }

    public String getUrl() {
        return mUrl;
    }

    /** Loads the picture at url; an empty url only clears the current one. */
    public void setUrl(final String url) {
        mUrl = url;
        if (TextUtils.isEmpty(url)) {
            return;
        }
        final Bitmap cached = sMemoryCache.get(url);
        if (cached != null) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (url.equals(mUrl)) {
                        setImageBitmap(cached);
                        if (mLoadCallbacks != null) {
                            mLoadCallbacks.onLoadCompleted(ImageViewNext.this, CacheLevel.MEMORY);
                        }
                    }
                }
            });
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (url.equals(mUrl) && mLoadCallbacks != null) {
                    mLoadCallbacks.onLoadStarted(ImageViewNext.this, CacheLevel.NETWORK);
                }
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = download(url);
                if (bitmap != null) {
                    sMemoryCache.put(url, bitmap);
                }
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!url.equals(mUrl)) {
                            return;
                        }
                        if (bitmap != null) {
                            setImageBitmap(bitmap);
                            if (mLoadCallbacks != null) {
                                mLoadCallbacks.onLoadCompleted(ImageViewNext.this, CacheLevel.NETWORK);
                            }
                        } else {
                            showErrorDrawable();
                            if (mLoadCallbacks != null) {
                                mLoadCallbacks.onLoadError(ImageViewNext.this, CacheLevel.NETWORK);
                            }
                        }
                    }
                });
            }
        }, "ImageViewNext").start();
    }

    private void showErrorDrawable() {
        if (mErrorDrawable != null) {
            setImageDrawable(mErrorDrawable);
        } else if (sClassErrorDrawableRes != 0) {
            setImageResource(sClassErrorDrawableRes);
        }
    }

    private static Bitmap download(String url) {
        InputStream in = null;
        HttpURLConnection conn = null;
        try {
            if (url.startsWith("http://") || url.startsWith("https://")) {
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                in = conn.getInputStream();
                return BitmapFactory.decodeStream(in);
            }
            String path = url.startsWith("file://") ? url.substring("file://".length()) : url;
            return BitmapFactory.decodeFile(path);
        } catch (Exception e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
