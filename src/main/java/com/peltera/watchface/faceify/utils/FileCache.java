package com.peltera.watchface.faceify.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * The folder that downloaded images are kept in: a "Faceify" folder on external storage (the
 * reason the app asks for the write permission), or the app's cache folder when none is mounted.
 */
public class FileCache {
    private final String TAG = "FileCache";

    private File cacheDir;

    public FileCache(Context context) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            cacheDir = new File(Environment.getExternalStorageDirectory(), "Faceify");
        } else {
            cacheDir = context.getCacheDir();
        }
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

    public File getCacheDir() {
        return cacheDir;
    }

    /**
     * The file an address is kept in, named by the address's hash.
     */
    public File getFile(String url) {
        return new File(cacheDir, String.valueOf(url.hashCode()));
    }
}
