package com.peltera.watchface.faceify.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.peltera.watchface.faceify.R;
import com.peltera.watchface.faceify.watchface.DrawWatchFace;

/**
 * The watch face, large and live, in a dialog of its own. SettingsFragment commits previewActive
 * true (which stops its own preview) before showing it; closing it (a tap on the face, Back or a
 * tap outside) commits previewActive false, so the settings preview starts again.
 */
public class PreviewDialog extends Dialog {

    private final String TAG = "PreviewDialog";
    private final String SHARED_PREF_NAME = "Faceify_Prefs";
    private DrawWatchFace drawWatchFace;

    public PreviewDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.preview_dialog_layout);

        ImageView canvasImageView = (ImageView) findViewById(R.id.preview_canvas_imageView);
        canvasImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        drawWatchFace = new DrawWatchFace(getContext(), canvasImageView, false,
                Math.min(metrics.widthPixels, metrics.heightPixels) * 9 / 10);
        drawWatchFace.createWatch();
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "onStop()");
        if (drawWatchFace != null) {
            drawWatchFace.endWatchRefresh();
        }
        SharedPreferences.Editor prefEditor = getContext()
                .getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE).edit();
        prefEditor.putBoolean("previewActive", false).commit();
        super.onStop();
    }
}
