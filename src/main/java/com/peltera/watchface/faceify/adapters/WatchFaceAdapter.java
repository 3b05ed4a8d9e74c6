package com.peltera.watchface.faceify.adapters;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.peltera.watchface.faceify.R;
import com.peltera.watchface.faceify.data.WatchFace;
import com.peltera.watchface.faceify.utils.FileCache;
import com.peltera.watchface.faceify.utils.HapticListner;
import com.peltera.watchface.faceify.utils.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;

/**
 * Adapter for watchface list items.
 */
public class WatchFaceAdapter extends ArrayAdapter<WatchFace> {

    private final String TAG = "WatchFaceAdapter";

    private Context context; //Need context
    private ArrayList<WatchFace> watchFaceArrayList;
    /**
     * Loads screenshots both into list rows and into the enlarged screenshot dialog.
     */
    public ImageLoader imageLoader;

    /**
     * The list is passed to the superclass as well, so getView's positions line up with the
     * adapter's count.
     */
    public WatchFaceAdapter(Context context, ArrayList<WatchFace> watchFaceArrayList) {
        super(context, R.layout.watchfaces_layout, watchFaceArrayList);
        this.context = context;
        this.watchFaceArrayList = watchFaceArrayList;

        //Initialize image loader
        imageLoader = new ImageLoader(context.getApplicationContext());
    }

    static class ViewHolder {
        private TextView watchFaceTitle;
        private Button downloadButton;
        private ImageView screenShot;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Reuses a recycled row when one is given; otherwise inflates a new row without attaching
        // it to the parent.
        LayoutInflater theInflater = LayoutInflater.from(context);
        View row;
        if (convertView != null) {
            row = convertView;
        } else {
            row = theInflater.inflate(R.layout.watchfaces_layout, parent, false);
        }

        ViewHolder viewHolder = new ViewHolder();

        final WatchFace watchFace = watchFaceArrayList.get(position);

        viewHolder.watchFaceTitle = (TextView) row.findViewById(R.id.watchFaceTitle_textView);
        viewHolder.watchFaceTitle.setText(watchFace.getName());

        viewHolder.screenShot = (ImageView) row.findViewById(R.id.screenShot_imageView);
        // Loads the screenshot from the face's screenshot value into the row image.
        imageLoader.displayImage(watchFace.getScreenshot(), viewHolder.screenShot);

        viewHolder.screenShot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayImage(watchFace);
            }
        });

        viewHolder.downloadButton = (Button) row.findViewById(R.id.watchFaceDownload_button);
        // The touch listener adds haptic feedback and sits alongside the click listener.
        viewHolder.downloadButton.setOnTouchListener(new HapticListner());
        viewHolder.downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Installation is checked again at tap time, so an app installed after the row was
                // drawn still launches.
                if (appInstalled(watchFace.getPlayUrl().replace("market://details?id=", ""))) {
                    //Launch the installed app by its package name
                    try {
                        // An app with no launcher activity opens at its store page instead. Any
                        // other failure is caught and only printed.
                        Intent intent = context.getPackageManager().getLaunchIntentForPackage(watchFace.getPlayUrl().replace("market://details?id=", ""));
                        if (intent == null) {
                            // An installed app without a launch intent opens at its store page
                            // instead.
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(watchFace.getPlayUrl()));
                        }
                        context.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        // If no activity can handle the play URL, startActivity throws and the
                        // exception is only printed.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(watchFace.getPlayUrl())));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        //Make the necessary checks and switch based on them
        if (appInstalled(watchFace.getPlayUrl().replace("market://details?id=", ""))) { //Change text on button to open
            viewHolder.downloadButton.setText(R.string.open);
            viewHolder.downloadButton.setEnabled(true);
        } else if (watchFace.isAvailableNow()) {
            viewHolder.downloadButton.setText(R.string.download_button);
            viewHolder.downloadButton.setEnabled(true);
        } else {
            // A face that is neither installed nor available gets a disabled button, so its click
            // listener never runs.
            viewHolder.downloadButton.setText(R.string.coming_soon);
            viewHolder.downloadButton.setEnabled(false);
        }

        return row;
    }

    /**
     * Check if the package is installed on device.
     */
    private boolean appInstalled(String packageName) {
        // Without a context the package counts as not installed.
        if (getContext() != null) {
            PackageManager pm = getContext().getPackageManager();

            try {
                // Only the existence of the package matters here; NameNotFoundException means it
                // is not installed, and execution falls through to return false.
                pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
            }
        }

        return false;
    }

    private void displayImage(final WatchFace watchFace) {
        //Get the device screen size
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // The screen size is measured in pixels and used only by the screenshot branch below.
        int screenWidth = size.x;
        int screenHeight = size.y;

        final ImageView image;

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        //If there is an animated GIF URL
        if (!watchFace.getAnimatedGif().equals("") && watchFace.getAnimatedGif().length() > 1) { //Take the animated gif option

            // The GIF branch runs only when the GIF value is neither empty nor a single character;
            // anything else falls back to the screenshot.
            dialog.setContentView(R.layout.screenshot_gif_popup_layout);
            image = (ImageView) dialog.findViewById(R.id.screenshot_popup_imageview);
            // Falls back to the default watch face drawable on error and caches the GIF's source
            // data on disk.
            Glide.with(context).load(watchFace.getAnimatedGif()).asGif().error(R.drawable.watchface_default).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(image);

            //Add click listener to dismiss the dialog
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // The GIF window has no background drawable, and its image keeps the size set by the
            // layout.
            dialog.getWindow().setBackgroundDrawable(null);
        } else { //Fall back to screenshot if no animated gif
            dialog.setContentView(R.layout.screenshot_popup_layout);
            image = (ImageView) dialog.findViewById(R.id.screenshot_popup_imageview);

            imageLoader.displayImage(watchFace.getScreenshot(), image);

            //Add click listener to dismiss the dialog
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            //Properly align the width and height according to the screen
            if (screenWidth < screenHeight) { //If in portrait mode
                // Portrait makes the image a square of the screen width; for example, a 1080×1920
                // screen gives 1080×1080.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth, (screenWidth));
                image.setLayoutParams(params);
            } else {
                // Landscape sizes the image from the screen height; for example, 1920×1080 gives a
                // width of 1030 and a height of 1080.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenHeight-50, (screenHeight));
                image.setLayoutParams(params);
            }

            dialog.getWindow().setBackgroundDrawable(context.getResources().getDrawable(R.drawable.about_background));
        }

        // Both branches show the dialog here, and a tap on the image dismisses it.
        dialog.show();

    }

    /**
     * Reads a bitmap from the FileCache directory by file name and returns null if the file is
     * missing (printing the exception) or cannot be decoded.
     */
    private Bitmap loadImageFromStorage(String fileName) {
        FileCache fileCache = new FileCache(context);
        Bitmap bitmap = null;
        try {
            File f = new File(fileCache.getCacheDir(), fileName);
            bitmap = BitmapFactory.decodeStream(new FileInputStream(f));

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
