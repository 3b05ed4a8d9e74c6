/*
 * Supplies the row views for a horizontal list of background preview images and handles taps on
 * them. Each row's image is tinted according to whether the settings fragment reports premium and
 * whether the item is the custom-image entry, whose preview value is 0. Premium rows are also
 * highlighted when their value matches the "backgroundImageSelection" preference, and they get a
 * click listener. Tapping a regular item stores its value and redraws every row so the highlight
 * moves. Tapping the custom entry opens the GalleryUtil activity, or shows a keep-or-replace
 * dialog when background_image.jpg already exists on external storage.
 */
package com.peltera.watchface.faceify.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.peltera.watchface.faceify.R;
import com.peltera.watchface.faceify.activities.GalleryUtil;
import com.peltera.watchface.faceify.data.PreviewImage;
import com.peltera.watchface.faceify.fragments.SettingsFragment;
import com.peltera.watchface.faceify.utils.ImageLoader;

import java.io.File;
import java.util.ArrayList;

/**
 * Adapter for the background preview images.
 */
public class TwoWayViewAdapter extends ArrayAdapter<PreviewImage> {

    private final String TAG = "TwoWayViewAdapter";

    /**
     * Name of the preferences file opened by the constructor, holding the selection and colour
     * keys read in getView.
     */
    private final String SHARED_PREF_NAME = "Faceify_Prefs";
    private final int GALLERY_ACTIVITY_CODE = 200;

    /**
     * Static, so every adapter instance shares the preferences and editor assigned by the most
     * recently run constructor.
     */
    private static SharedPreferences sharedPrefs;
    private static SharedPreferences.Editor prefEditor;

    private Context context; //Need context
    private ArrayList<PreviewImage> previewArrayList;
    public ImageLoader imageLoader;
    private final int RESULT_CROP = 400;

    /**
     * Queried for isPremium on every getView call, so a change in premium status shows up on the
     * next redraw.
     */
    private SettingsFragment settingsFragment;

    /**
     * Groups the views looked up in a row during a single getView call.
     */
    static class ViewHolder {
        private LinearLayout previewSelector;
        private ImageView preview;
    }

    /**
     * The same list goes to the superclass, so the adapter's count and the positions getView
     * indexes into come from one list.
     */
    public TwoWayViewAdapter(Context context, ArrayList<PreviewImage> previewArrayList, SettingsFragment settingsFragment) {
        super(context, R.layout.image_preview_item, previewArrayList);
        this.context = context;
        this.previewArrayList = previewArrayList;

        //Initialize image loader
        imageLoader = new ImageLoader(context.getApplicationContext());

        // Opened through the context handed to the superclass; commits through prefEditor land in
        // this same file.
        sharedPrefs = this.getContext().getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        prefEditor = sharedPrefs.edit();

        //Get the class instance of the fragment
        this.settingsFragment = settingsFragment;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater theInflater = LayoutInflater.from(context);
        View row;
        // Reuses a recycled row when the list offers one; otherwise inflates a row with the
        // parent's layout params but leaves attaching it to the list.
        if (convertView != null) {
            row = convertView;
        } else {
            row = theInflater.inflate(R.layout.image_preview_item, parent, false);
        }

        final ViewHolder viewHolder = new ViewHolder();

        // Position indexes the list that the constructor stored.
        final PreviewImage previewImage = previewArrayList.get(position);

        viewHolder.preview = (ImageView) row.findViewById(R.id.preview);
        // The image is set first and then tinted below, so every row's final colour depends on
        // premium status.
        viewHolder.preview.setImageResource(previewImage.getImageId());

        //First check the colour values and use accordingly, paid or unpaid
        if (previewImage.getPreviewImage() != 0) {

            //For background images
            if (settingsFragment.isPremium()) {
                // Tints with the colour stored under "background2ColorPicker", falling back to
                // R.color.background2 when nothing is saved yet.
                viewHolder.preview.setColorFilter(sharedPrefs.getInt("background2ColorPicker", getContext().getResources().getColor(R.color.background2)));
            } else {
                // Non-premium users see every background preview in the same grey.
                viewHolder.preview.setColorFilter(getContext().getResources().getColor(R.color.mediumdarkgrey));
            }
        } else {

            //For plus icon image
            if (settingsFragment.isPremium()) {
                // The plus icon of the custom entry is shown in white for premium users.
                viewHolder.preview.setColorFilter(getContext().getResources().getColor(R.color.white));
            } else {
                viewHolder.preview.setColorFilter(getContext().getResources().getColor(R.color.mediumdarkgrey));
            }
        }

        //If user has premium, display setting according to premium and highlight accordingly
        if (settingsFragment.isPremium()) {

            //Highlight the image that is currently selected in the preferences
            if (sharedPrefs.getInt("backgroundImageSelection", 1) == previewImage.getPreviewImage()) {
                // The default of 1 means that with no saved selection, the item whose preview
                // value is 1 is highlighted; for example, a fresh install highlights preview 1 and
                // leaves every other item plain.
                viewHolder.preview.setBackgroundResource(R.drawable.preview_images_selector);
            } else {
                // Clearing the background matters because a recycled row may still carry the
                // highlight from the position it showed before.
                viewHolder.preview.setBackground(null);
            }

            //OnClick listener for Images, only set for premium users
            viewHolder.preview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "backgroundImageSelection: " + previewImage.getPreviewImage());

                    //For the custom image entry, check if a custom image has already been saved before
                    if (previewImage.getPreviewImage() == 0) {
                        Log.d(TAG, "onClick: getPreviewImage: 0");
                        // The custom entry is highlighted right away, although the preference only
                        // changes when a choice is made in the dialog.
                        viewHolder.preview.setBackgroundResource(R.drawable.preview_images_selector);

                            // The saved custom image is looked up as background_image.jpg under
                            // "PelteRa/WatchFaces/images" below the external storage root.
                            File imagePath = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "PelteRa/WatchFaces/images");

                            File newFile = new File(imagePath, "background_image.jpg");
                            if (newFile.exists()) {
                                //Display dialog
                                displayDialog();
                            } else {
                                //If the user has not previously selected an image, then opens gallery intent.
                                Intent gallery_Intent = new Intent(context, GalleryUtil.class);
                                // Started without a request code, so no result returns to this
                                // adapter.
                                context.startActivity(gallery_Intent);
                            }

                    } else {

                        // commit writes the value synchronously, before the redraw below. On that
                        // redraw the previously highlighted row fails the match check and has its
                        // background cleared.
                        prefEditor.putInt("backgroundImageSelection", previewImage.getPreviewImage()).commit();
                        viewHolder.preview.setBackgroundResource(R.drawable.preview_images_selector);
                        //Reload the list so the highlight moves to the new selection
                        TwoWayViewAdapter.this.notifyDataSetChanged();
                    }
                }
            });

        } else { //If user doesn't have premium, then
            // Non-premium rows never show a highlight.
            viewHolder.preview.setBackground(null);
        }

        return row;
    }

    /**
     * Shows the saved custom image and lets the user keep it or pick a new one.
     */
    private void displayDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);

        LayoutInflater inflater = (LayoutInflater)this.getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        // Inflated without a parent because the dialog supplies the container when the view is
        // set.
        final View convertView =  inflater.inflate(R.layout.background_image_dialog, null);
        builder.setTitle(R.string.background_image);
        builder.setMessage(R.string.use_current_image);
        final ImageView imageView = (ImageView) convertView.findViewById(R.id.backgroundImageDialog_imageView);

        builder.setView(convertView);

        File imagePath = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "PelteRa/WatchFaces/images");
        File newFile = new File(imagePath, "background_image.jpg");

        // If the file cannot be decoded, BitmapFactory returns null and the image view is left
        // empty.
        imageView.setImageBitmap(BitmapFactory.decodeFile(newFile.getAbsolutePath()));

        // The empty listeners still make the builder create both buttons, which getButton fetches
        // after show. The replacement View listeners skip the dialog's automatic dismiss, so each
        // one dismisses the dialog itself.
        builder.setPositiveButton(R.string.current, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        builder.setNegativeButton(R.string.new_image, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        final AlertDialog alertDialog = builder.create();

        //The dialog must be shown before its buttons exist, then their click listeners are replaced below.
        alertDialog.show();


        Button useCurrentButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        useCurrentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores 0, the custom entry's preview value, so that entry passes the highlight
                // check in getView.
                prefEditor.putInt("backgroundImageSelection", 0).commit();
                alertDialog.dismiss();
            }
        });

        Button selectNewButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        selectNewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Open gallery
                Intent gallery_Intent = new Intent(context, GalleryUtil.class);
                // Opens the gallery first, then closes the dialog.
                context.startActivity(gallery_Intent);
                alertDialog.dismiss();
            }
        });
    }

}
