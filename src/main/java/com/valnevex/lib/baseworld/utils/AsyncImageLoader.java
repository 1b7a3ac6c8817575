/*
 * Loads images by URL on background threads in two ways. getImagePath works only with files: it
 * returns a cached file's path at once, or it starts a download into the cache directory and
 * returns null. A static set of in-flight paths, shared by every loader, stops getImagePath from
 * starting a second download of the same file. loadDrawable keeps decoded drawables in a
 * soft-reference map and delivers freshly loaded ones through the callback. With cache2File set,
 * it reads from and fills the same file cache.
 */
package com.valnevex.lib.baseworld.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** Loads images from the net off the main thread, kept in memory and, if asked, in files. */
public class AsyncImageLoader {
    private final Map<String, SoftReference<Drawable>> imageCache = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Static, so it spans all loaders; every access synchronizes on the set itself.
     */
    private static final Set<String> pending = new HashSet<>();
    private boolean cache2File;
    private String cachedDir;

    public AsyncImageLoader() {
    }

    public AsyncImageLoader(Context context) {
        // A loader built without a context has no directory until setCachedDir. Until then
        // getImagePath returns null and loadDrawable decodes straight from the network.
        cachedDir = context.getCacheDir().getAbsolutePath();
    }

    public void setCache2File(boolean cache2File) {
        this.cache2File = cache2File;
    }

    public void setCachedDir(String cachedDir) {
        this.cachedDir = cachedDir;
    }

    /** The file an image is cached in. */
    private File cacheFile(String url) {
        // The name is the URL's String hash in hex, so the same URL always maps to the same file.
        return new File(cachedDir, Integer.toHexString(url.hashCode()));
    }

    /**
     * The cached file of url, or null while it is not there yet; then it is fetched in the
     * background for the next call.
     */
    public String getImagePath(final String url) {
        if (url == null || cachedDir == null) {
            return null;
        }
        final File file = cacheFile(url);
        if (file.exists()) {
            return file.getAbsolutePath();
        }
        synchronized (pending) {
            // add returns false when the path is already pending, so a call made during a download
            // returns null without starting another thread.
            if (!pending.add(file.getPath())) {
                return null;
            }
        }
        new Thread() {
            @Override
            public void run() {
                try {
                    download(url, file);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Removed in finally, so a failed download can be tried again on a later call.
                    synchronized (pending) {
                        pending.remove(file.getPath());
                    }
                }
            }
        }.start();
        return null;
    }

    private static void download(String url, File file) throws Exception {
        // Written to a .part file and renamed only after the stream is fully copied, so exists()
        // checks in the callers don't see a half-written image.
        File part = new File(file.getPath() + ".part");
        try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(part)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        }
        part.renameTo(file);
    }

    /** The image if it is held already; else null, and callback gets it on the main thread. */
    public Drawable loadDrawable(final String imageUrl, final ImageCallback callback) {
        SoftReference<Drawable> ref = imageCache.get(imageUrl);
        // The collector may have cleared the soft reference; then the image is fetched again.
        if (ref != null && ref.get() != null) {
            return ref.get();
        }
        new Thread() {
            @Override
            public void run() {
                final Drawable drawable = loadImageFromUrl(imageUrl);
                // When loading fails, the callback is never called.
                if (drawable == null) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Cached and delivered through the main-thread handler, so imageLoaded may
                        // touch views.
                        imageCache.put(imageUrl, new SoftReference<>(drawable));
                        callback.imageLoaded(drawable, imageUrl);
                    }
                });
            }
        }.start();
        return null;
    }

    private Drawable loadImageFromUrl(String url) {
        try {
            // A missing file is downloaded first and the drawable is then decoded from disk;
            // without file caching it is decoded straight from the stream.
            if (cache2File && cachedDir != null) {
                File file = cacheFile(url);
                if (!file.exists()) {
                    download(url, file);
                }
                return Drawable.createFromPath(file.getAbsolutePath());
            }
            try (InputStream in = new URL(url).openStream()) {
                return Drawable.createFromStream(in, url);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public interface ImageCallback {
        void imageLoaded(Drawable imageDrawable, String imageUrl);
    }
}
