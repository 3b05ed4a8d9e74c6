package com.peltera.watchface.faceify.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import com.peltera.watchface.faceify.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows an image from an address in an ImageView: downloads it into the FileCache folder once,
 * decodes it off the main thread and sets it on the main thread. An image that can't be had shows
 * watchface_default.
 */
public class ImageLoader {
    private final String TAG = "ImageLoader";

    private FileCache fileCache;
    private ExecutorService executorService;
    private Handler handler = new Handler(Looper.getMainLooper());
    // The address each view was last asked to show; grid rows are reused, so a late image must not
    // land on a row that now shows another face.
    private Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

    public ImageLoader(Context context) {
        fileCache = new FileCache(context);
        executorService = Executors.newFixedThreadPool(3);
    }

    public void displayImage(final String url, final ImageView imageView) {
        imageViews.put(imageView, url);
        imageView.setImageDrawable(null);
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = getBitmap(url);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!url.equals(imageViews.get(imageView))) {
                            return;
                        }
                        if (bitmap != null) {
                            imageView.setImageBitmap(bitmap);
                        } else {
                            imageView.setImageResource(R.drawable.watchface_default);
                        }
                    }
                });
            }
        });
    }

    private Bitmap getBitmap(String url) {
        File f = fileCache.getFile(url);
        if (!f.exists()) {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(30000);
                conn.setReadTimeout(30000);
                InputStream is = conn.getInputStream();
                OutputStream os = new FileOutputStream(f);
                byte[] buffer = new byte[8192];
                int count;
                while ((count = is.read(buffer)) != -1) {
                    os.write(buffer, 0, count);
                }
                os.close();
                is.close();
                conn.disconnect();
            } catch (Exception e) {
                Log.e(TAG, "Error: ", e);
                // A partial file would be taken for the image next time.
                f.delete();
                return null;
            }
        }
        return BitmapFactory.decodeFile(f.getAbsolutePath());
    }
}
