/*
 * Fetches a bitmap for a URL on a shared three-thread pool and posts it to a callback on the main
 * thread. Each load can first read a file in the cache folder named by the hex MD5 of the URL.
 * Otherwise it downloads over HTTP with a 15 s connect and 30 s read timeout and decodes the whole
 * body held in memory. If file caching is on, it writes those raw bytes back under the same name.
 * Every failure becomes a null bitmap rather than an exception. cache2File and cachedDir are read
 * by the pool thread when each load runs.
 */
package com.solrerex.helper.imgasyn;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads pictures off the main thread, from the cache folder or over HTTP, and hands them back on
 * the main thread.
 */
public class AsyncImageLoader {
    /**
     * Static, so every loader instance shares it: at most three loads run at once and the rest
     * wait in the queue.
     */
    private static final ExecutorService POOL = Executors.newFixedThreadPool(3);
    /**
     * Bound to the main looper, so callbacks run on the UI thread whichever thread called
     * downloadImage.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Off by default, so downloads are not written to disk; reading the cache is decided per call
     * by useCache, independently of this flag.
     */
    private boolean cache2File = false;
    private String cachedDir;

    public AsyncImageLoader(Context context) {
        cachedDir = context.getCacheDir().getAbsolutePath();
    }

    /**
     * Whether fetched pictures are stored in the cache folder.
     */
    public void setCache2File(boolean cache2File) {
        this.cache2File = cache2File;
    }

    /**
     * The same folder is used for reading and writing cached files.
     */
    public void setCachedDir(String cachedDir) {
        this.cachedDir = cachedDir;
    }

    /**
     * Calls back on the main thread with the bitmap, or null when the URL is empty or bad or the
     * fetch fails. useCache allows reading the cache folder.
     */
    public void downloadImage(final String url, final boolean useCache, final ImageCallback callback) {
        // The callback is posted even when the result is null, so each request with a callback
        // gets exactly one call.
        POOL.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(url, useCache);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null callback is allowed: the load still runs and may still write the
                        // cache file.
                        if (callback != null) callback.onImageLoaded(bitmap, url);
                    }
                });
            }
        });
    }

    private Bitmap load(String url, boolean useCache) {
        // Null or blank URLs return before any hashing or network work.
        if (url == null || url.trim().isEmpty()) return null;
        HttpURLConnection conn = null;
        try {
            // The name is the unsigned MD5 value of the URL's UTF-8 bytes in hex; leading zero
            // digits are dropped, so names can be shorter than 32 characters, but one URL always
            // maps to one name.
            File file = new File(cachedDir, new BigInteger(1, MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"))).toString(16));
            if (useCache && file.isFile()) {
                Bitmap bm = BitmapFactory.decodeFile(file.getAbsolutePath());
                // A cached file that fails to decode falls through to the network instead of
                // returning null.
                if (bm != null) return bm;
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            // Integer division keeps only the status class: 404 gives 4 and 304 gives 3, so both
            // return null; the finally block still disconnects.
            if (conn.getResponseCode() / 100 != 2) return null;
            // The body is buffered whole so the same bytes can be both decoded and written to the
            // cache file.
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                copy(in, body);
            }
            byte[] data = body.toByteArray();
            Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length);
            // Only bytes that decoded into a bitmap are stored, so a 200 response that is not an
            // image leaves no file.
            if (bm != null && cache2File) {
                // The result of mkdirs is ignored; if the file cannot be opened the exception is
                // caught below and the load returns null even though the bitmap decoded.
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    out.write(data);
                }
            }
            return bm;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // On a cache hit conn is still null, so only loads that opened a connection
            // disconnect.
            if (conn != null) conn.disconnect();
        }
    }

    /**
     * read on a non-empty buffer returns at least one byte or -1, so the loop ends only at end of
     * stream.
     */
    private static void copy(InputStream in, OutputStream out) throws java.io.IOException {
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
    }

    /**
     * bitmap may be null; imageUrl is the URL passed to downloadImage, so callers with several
     * loads in flight can match each result to its request.
     */
    public interface ImageCallback {
        void onImageLoaded(Bitmap bitmap, String imageUrl);
    }
}
