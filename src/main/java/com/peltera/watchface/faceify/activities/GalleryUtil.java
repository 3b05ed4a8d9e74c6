package com.peltera.watchface.faceify.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Lets the user pick an image with Android's picker and saves it as the custom background
 * (PelteRa/WatchFaces/images/background_image.jpg on external storage). Selection -1 makes the
 * settings screen send it to the watch, then selection 0 shows it in the preview. A cancelled pick
 * changes nothing.
 */
public class GalleryUtil extends Activity {

    private final String TAG = "GalleryUtil";

    private final String SHARED_PREF_NAME = "Faceify_Prefs";
    private final int GALLERY_ACTIVITY_CODE = 200;

    // The saved image is the picture's centre square at this size.
    private final int IMAGE_SIZE = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only on the first start; after a recreation the picker is still open.
        if (savedInstanceState == null) {
            Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
            pickIntent.setType("image/*");
            startActivityForResult(pickIntent, GALLERY_ACTIVITY_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == GALLERY_ACTIVITY_CODE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            try {
                InputStream inputStream = getContentResolver().openInputStream(data.getData());
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();

                if (bitmap != null) {
                    int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
                    Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2,
                            (bitmap.getHeight() - side) / 2, side, side);
                    Bitmap scaled = Bitmap.createScaledBitmap(square, IMAGE_SIZE, IMAGE_SIZE, true);

                    File imagePath = new File(Environment.getExternalStorageDirectory().getAbsolutePath(),
                            "PelteRa/WatchFaces/images");
                    imagePath.mkdirs();
                    FileOutputStream out = new FileOutputStream(new File(imagePath, "background_image.jpg"));
                    scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    out.close();

                    // -1 sends the new image to the watch, then 0 selects it for the preview.
                    SharedPreferences.Editor prefEditor = getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE).edit();
                    prefEditor.putInt("backgroundImageSelection", -1).commit();
                    prefEditor.putInt("backgroundImageSelection", 0).commit();
                } else {
                    Log.d(TAG, "onActivityResult: image could not be decoded");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        finish();
    }
}
