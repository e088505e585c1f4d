/*
 * Builds one ImageLoader on the first getInstance call and returns that same loader afterwards.
 * Every logo or photo lookup checks the in-memory cache before the loader asks its queue.
 */
package com.sydetra.nolafoodtrucks.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * One image loader for the whole app, with its own request queue and an in-memory cache, so the
 * trucks' logos and photos are fetched once.
 */
public class MySingleTon {

    private static MySingleTon instance;
    private ImageLoader imageLoader;

    private MySingleTon(Context context) {
        // The application context is used, so the queue does not keep the first calling screen
        // alive.
        RequestQueue requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
            // With the default sizeOf, each entry counts as one, so the cache holds the 20 most
            // recently used bitmaps whatever their size.
            private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(20);

            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    /**
     * Synchronized, so two threads arriving first cannot build two loaders; on later calls the
     * Context passed in is ignored.
     */
    public static synchronized MySingleTon getInstance(Context context) {
        if (instance == null) {
            instance = new MySingleTon(context);
        }
        return instance;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }
}
