/*
 * Shows a bitmap in an ImageView by looking first in a memory map shared by every loader, then in
 * a file under this loader's cache folder, and only then downloading. A pool of three worker
 * threads does the file and network work, and a main-thread handler sets the image. The key, not
 * the URL, names both the memory entry and the file, so two URLs under one key share an image.
 * Files are decoded downsampled by a power of two chosen from requiredSize.
 */
package com.pelladex.estram.helper.image_helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images off the UI thread. Each image is kept in memory and in a file named by its key in
 * the cache folder, so a second display of it needs no download.
 */
public class ImageLoader {

    /**
     * Static and synchronized, because worker threads put into it while the UI thread reads it,
     * and every loader instance shares it.
     */
    private static final Map<String, Bitmap> memoryCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
    /**
     * At most three images load at once; further requests wait in the pool's queue.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(3);

    private final int requiredSize;
    private final File cacheDir;
    /**
     * Bound to the main looper, so setImageBitmap runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ImageLoader(Context context, int requiredSize, String folderName) {
        this.requiredSize = requiredSize;
        this.cacheDir = new File(context.getCacheDir(), folderName);
        // Created up front so that the FileOutputStream in getBitmap has a folder to write into.
        cacheDir.mkdirs();
    }

    public void DisplayImage(final String url, final ImageView imageView, final String key) {
        // A memory hit sets the image at once, on the caller's thread, without a task.
        Bitmap cached = memoryCache.get(key);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = getBitmap(url, key);
                // A failed load leaves the view showing whatever it had.
                if (bitmap == null) {
                    return;
                }
                memoryCache.put(key, bitmap);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        imageView.setImageBitmap(bitmap);
                    }
                });
            }
        });
    }

    private Bitmap getBitmap(String url, String key) {
        File file = new File(cacheDir, key);
        try {
            // A file from an earlier load is reused and not downloaded again.
            if (!file.exists()) {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(10000);
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                InputStream in = connection.getInputStream();
                OutputStream out = new FileOutputStream(file);
                byte[] buffer = new byte[8192];
                for (int read; (read = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, read);
                }
                out.close();
                in.close();
            }
            return decodeScaled(file);
        } catch (IOException e) {
            e.printStackTrace();
            // Removes a partly written file, so the next attempt downloads it again instead of
            // decoding a broken copy.
            file.delete();
            return null;
        }
    }

    /**
     * Halves the image while both halved sides stay at or above requiredSize.
     */
    private Bitmap decodeScaled(File file) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // With inJustDecodeBounds only the width and height are read, and no pixels are allocated.
        BitmapFactory.decodeFile(file.getPath(), bounds);
        int scale = 1;
        // Example with requiredSize 100 and a 1000x600 image: 500 and 300 pass, so scale is 2; 250
        // and 150 pass, so scale is 4; 125 and 75 fail, so the decode is at one quarter, 250x150.
        while (bounds.outWidth / scale / 2 >= requiredSize && bounds.outHeight / scale / 2 >= requiredSize) {
            scale *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = scale;
        return BitmapFactory.decodeFile(file.getPath(), options);
    }
}
