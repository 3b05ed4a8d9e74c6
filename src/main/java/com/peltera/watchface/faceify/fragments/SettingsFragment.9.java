package com.peltera.watchface.faceify.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;
import com.peltera.watchface.faceify.MyApplication;
import com.peltera.watchface.faceify.R;
import com.peltera.watchface.faceify.activities.MainActivity;
import com.peltera.watchface.faceify.adapters.ColorThemeAdapter;
import com.peltera.watchface.faceify.watchface.DrawWatchFace;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Settings screen that loads, applies, deletes and saves color themes, and sends the background
 * image to the watch over the Wearable data layer.
 */
public class SettingsFragment extends Fragment implements
        CompoundButton.OnCheckedChangeListener, View.OnClickListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    // Data
    private int backgroundColorPicker, background2ColorPicker, highlight1ColorPicker, highlight2ColorPicker,
            secondsColorPicker, minutesColorPicker, hoursColorPicker, textColorPicker, ambientColorPicker;

    private ImageButton backgroundColorImageButton,
            background2ColorImageButton,
            highlight1ColorImageButton, highlight2ColorImageButton, secondsColorImageButton, minutesColorImageButton,
            hoursColorImageButton, textColorImageButton, ambientColorImageButton;

    // Watch props
    private static SharedPreferences.Editor prefEditor;
    /**
     * Stays null until a watch face is attached. Every use checks for null first.
     */
    private DrawWatchFace drawWatchFace = null;

    // Premium Packs
    private boolean isPremium = false;

    // Wearable data layer
    private GoogleApiClient googleApiClient;
    /**
     * Pre-incremented before each send, so the first id is 1. It is per instance, so a new
     * fragment starts again at 1.
     */
    private int messageIncrement;

    // File
    private File colorThemes;

    //Dialogs
    private AlertDialog dialog;

    /**
     * Displays a dialog to the user to let them pick a color theme from a list
     * or delete color themes.
     */
    private void loadColors() {
        Log.d("SettingsFragment", "loadColors()");

        // Each entry is one line of the themes file: a name followed by nine comma-separated color
        // ints.
        final ArrayList<String> themesArrayList = getThemesFile();

        // An empty file shows a toast instead of an empty dialog.
        if(themesArrayList.size() > 0) {
            AlertDialog.Builder colorThemeBuilderSingle = new AlertDialog.Builder(getActivity());
            colorThemeBuilderSingle.setTitle(getContext().getString(R.string.select_color_theme));

            // Color Theme Dialog Changes
            final ColorThemeAdapter colorThemeAdapter = new ColorThemeAdapter(getActivity(),
                    themesArrayList);


            colorThemeBuilderSingle.setNegativeButton(android.R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

            colorThemeBuilderSingle.setAdapter(colorThemeAdapter,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int position) {
                            // A theme name that itself contains a comma yields more than 10 fields
                            // and falls through to the defaults below.
                            String[] strName = ((String) colorThemeAdapter.getItem(position)).split(",");

                            if(strName != null) {
                                // Exactly 10 fields means the name plus nine colors, in
                                // changeColorTheme's parameter order. Any other count applies the
                                // resource defaults. A color field that is not an integer throws
                                // NumberFormatException here.
                                if (strName.length == 10) {
                                    // Selections Menu Option Selected
                                    changeColorTheme(Integer.parseInt(strName[1]), Integer.parseInt(strName[2]),
                                            Integer.parseInt(strName[3]), Integer.parseInt(strName[4]),
                                            Integer.parseInt(strName[5]), Integer.parseInt(strName[6]),
                                            Integer.parseInt(strName[7]), Integer.parseInt(strName[8]),
                                            Integer.parseInt(strName[9]));
                                } else {
                                    // Apply Default Button Click
                                    changeColorTheme(getResources().getColor(R.color.background1),
                                            getResources().getColor(R.color.background2),
                                            getResources().getColor(R.color.highlight1),
                                            getResources().getColor(R.color.highlight2),
                                            getResources().getColor(R.color.seconds),
                                            getResources().getColor(R.color.minutes),
                                            getResources().getColor(R.color.hours),
                                            getResources().getColor(R.color.text),
                                            getResources().getColor(R.color.ambient));
                                }

                            } else {
                                // Apply Default Button Click
                                changeColorTheme(getResources().getColor(R.color.background1),
                                        getResources().getColor(R.color.background2),
                                        getResources().getColor(R.color.highlight1),
                                        getResources().getColor(R.color.highlight2),
                                        getResources().getColor(R.color.seconds),
                                        getResources().getColor(R.color.minutes),
                                        getResources().getColor(R.color.hours),
                                        getResources().getColor(R.color.text),
                                        getResources().getColor(R.color.ambient));
                            }
                        }
                    });

            final AlertDialog ad = colorThemeBuilderSingle.create();
            // The long-click listener is attached in onShow because the dialog's ListView is built
            // when the dialog is first shown.
            ad.setOnShowListener(new DialogInterface.OnShowListener() {

                @Override
                public void onShow(DialogInterface dialog) {

                    ListView listView = ad.getListView();
                    listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                        public boolean onItemLongClick(AdapterView<?> parent, View view,
                                                       final int position, long id) {
                            boolean handledLongClick = false;
                            Log.d("Long Click!", "List Item #" + position +
                                    "was long clicked");

                            // The first entry (default theme) cannot be deleted
                            if (position != 0) {
                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                                        getActivity());
                                alertDialog.setTitle(getContext().getString(R.string.delete_color_theme));
                                alertDialog
                                        .setMessage(getContext().getString(R.string.delete_color_theme_confirmation));

                                alertDialog.setPositiveButton(android.R.string.ok,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                Log.d("SettingsFragment", "Delete Theme: " + position);
                                                // Position indexes the same list that was given to
                                                // the adapter. The entry is removed before the
                                                // write, so the file and the re-read passed to
                                                // syncTheme both lack it.
                                                themesArrayList.remove(position);

                                                colorThemeAdapter.notifyDataSetChanged();

                                                // Write remaining color themes to file
                                                writeColorThemes(themesArrayList);

                                                // Sync color themes
                                                syncTheme(getThemesFile());
                                            }
                                        });

                                alertDialog.setNegativeButton(android.R.string.cancel,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                Log.d("SettingsFragment", "Cancel");
                                                dialog.dismiss();
                                            }
                                        });
                                alertDialog.show();
                                handledLongClick = true;
                            }
                            // Returning true consumes the long press, so the release is not also
                            // taken as a tap that applies the theme. Entry 0 returns false.
                            return handledLongClick;
                        }
                    });
                }
            });
            ad.show();
        } else {
            Toast.makeText(getContext(), R.string.no_color_themes, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Overwrites the themes file with exactly the given list, one theme per line. An empty list
     * leaves an empty file.
     */
    private void writeColorThemes(ArrayList<String> colorThemesArrayList) {
        setupThemeFiles();
        FileWriter writer = null;

        try {
            // FileWriter without the append flag truncates the existing file first.
            writer = new FileWriter(colorThemes);
            for (String str : colorThemesArrayList) {
                writer.append(str + "\n");
            }

            writer.flush();
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates the user selected color theme colors
     */
    private void changeColorTheme(int backgroundColor, int background2Color, int highlightColor1,
                                  int highlightColor2, int secondsColor, int minutesColor,
                                  int hoursColor, int textColor, int ambientColor) {
        // Background 1
        prefEditor.putInt("backgroundColorPicker", backgroundColor).commit();
        backgroundColorPicker = backgroundColor;
        setImageButtonColor(backgroundColorImageButton, backgroundColorPicker);

        // Background 2
        prefEditor.putInt("background2ColorPicker", background2Color).commit();
        background2ColorPicker = background2Color;
        setImageButtonColor(background2ColorImageButton, background2ColorPicker);

        // Highlight 1
        prefEditor.putInt("highlight1ColorPicker", highlightColor1).commit();
        highlight1ColorPicker = highlightColor1;
        setImageButtonColor(highlight1ColorImageButton,highlight1ColorPicker);

        // Highlight 2
        prefEditor.putInt("highlight2ColorPicker", highlightColor2).commit();
        highlight2ColorPicker = highlightColor2;
        setImageButtonColor(highlight2ColorImageButton,highlight2ColorPicker);

        // Seconds
        prefEditor.putInt("secondsColorPicker", secondsColor).commit();
        secondsColorPicker = secondsColor;
        setImageButtonColor(secondsColorImageButton,secondsColorPicker);

        // Minutes
        prefEditor.putInt("minutesColorPicker", minutesColor).commit();
        minutesColorPicker = minutesColor;
        setImageButtonColor(minutesColorImageButton,minutesColorPicker);

        // Hours
        prefEditor.putInt("hoursColorPicker", hoursColor).commit();
        hoursColorPicker = hoursColor;
        setImageButtonColor(hoursColorImageButton,hoursColorPicker);

        // Text
        prefEditor.putInt("textColorPicker", textColor).commit();
        textColorPicker = textColor;
        setImageButtonColor(textColorImageButton,textColorPicker);

        // Ambient
        prefEditor.putInt("ambientColorPicker", ambientColor).commit();
        ambientColorPicker = ambientColor;
        setImageButtonColor(ambientColorImageButton,ambientColorPicker);

        // Refresh Activity UI
        Intent colorThemeIntent = new Intent(getContext(),MainActivity.class);
        // MainActivity is started with this action so its UI picks up the new colors.
        colorThemeIntent.setAction("changeTheme");
        startActivity(colorThemeIntent);

        // Reset Watchface Model
        if (drawWatchFace != null && drawWatchFace.isWatchfaceReady()) {
            // Stop the watchface refresh loop
            drawWatchFace.endWatchRefresh();

            // The refresh loop is stopped above, before these calls, so the ambient colors and the
            // single redraw run with no loop running. The loop is restarted only afterwards.
            // Nothing is redrawn unless the watch face reports ready.
            drawWatchFace.setAmbientScreenColors();

            drawWatchFace.onDraw(); // Draw once

            // Restart
            drawWatchFace.start();
        }
    }

    /**
     * Rebuilds the default theme entry from the color resources without changing the user's
     * current colors.
     */
    private void saveDefaultColorTheme() {
        ArrayList<String> themesArrayList = getThemesFile();

        // Delete the Default Color Theme
        if(themesArrayList.size() >= 1 && (themesArrayList.get(0) != null)) {
            // Index 0 is treated as the default theme. It is dropped here and written back through
            // saveColors below.
            themesArrayList.remove(0);
        }

        // The file is rewritten before saveColors runs, so the old default entry is gone before
        // the new one is saved.
        writeColorThemes(themesArrayList);

        // Save Default Colors
        Log.d("SettingsFragment", "Save Default Color Theme");
        int backgroundColorPickerTemp = backgroundColorPicker;
        int background2ColorPickerTemp = background2ColorPicker;
        int highlight1ColorPickerTemp = highlight1ColorPicker;
        int highlight2ColorPickerTemp = highlight2ColorPicker;
        int secondsColorPickerTemp = secondsColorPicker;
        int minutesColorPickerTemp = minutesColorPicker;
        int hoursColorPickerTemp = hoursColorPicker;
        int textColorPickerTemp = textColorPicker;
        int ambientColorPickerTemp = ambientColorPicker;

        // The fields are swapped to the resource defaults only around the saveColors call. They
        // are restored right after, so the current colors and their buttons are left unchanged.
        backgroundColorPicker = getResources().getColor(R.color.background1);
        background2ColorPicker = getResources().getColor(R.color.background2);
        highlight1ColorPicker = getResources().getColor(R.color.highlight1);
        highlight2ColorPicker = getResources().getColor(R.color.highlight2);
        secondsColorPicker = getResources().getColor(R.color.seconds);
        minutesColorPicker = getResources().getColor(R.color.minutes);
        hoursColorPicker = getResources().getColor(R.color.hours);
        textColorPicker = getResources().getColor(R.color.text);
        ambientColorPicker = getResources().getColor(R.color.ambient);

        saveColors(getContext().getString(R.string.default_color_theme));

        backgroundColorPicker = backgroundColorPickerTemp;
        background2ColorPicker = background2ColorPickerTemp;
        highlight1ColorPicker = highlight1ColorPickerTemp;
        highlight2ColorPicker = highlight2ColorPickerTemp;
        secondsColorPicker = secondsColorPickerTemp;
        minutesColorPicker = minutesColorPickerTemp;
        hoursColorPicker = hoursColorPickerTemp;
        textColorPicker = textColorPickerTemp;
        ambientColorPicker = ambientColorPickerTemp;
    }

    /**
     * =========================
     * Premium Options Methods
     * =========================
     */
    /**
     * Sets whether the main activity has the premium version or not
     * @param isPremium True if the premium version, false otherwise
     */
    public void setPremiumVersion(boolean isPremium) {
        this.isPremium = isPremium;
    }

    /**
     * Returns where this app is the premium version or not
     * @return True if the premium version
     */
    public boolean isPremium() {
        Log.d("SettingsFragment","isPremium()");
        return isPremium;
    }

    /**
     * Runnable that sends the background image; it is run directly on the calling thread.
     */
    public synchronized void sendImagesRunnable() {
        // The runnable is run directly, not posted to a thread. The send happens synchronously on
        // the caller's thread while this monitor is held.
        Runnable runnable = new Runnable() {
            public void run() {
                sendBackgroundImageToWatch();
            }
        };

        runnable.run();
    }

    /**
     * Sends the background image
     */
    public synchronized void sendBackgroundImageToWatch() {
        // Each request carries a fresh id so its content always differs from the last one. The
        // data layer only reports an item as changed when its content differs, so resending the
        // same image still reaches the watch. Type 0 marks a background message.
        Log.d("SettingsFragment","sendBackgroundImageToWatch()");

        // Create data map object
        PutDataMapRequest putDataMapReq = PutDataMapRequest.create("/watch_face_config").setUrgent();

        // Pass the message unique id
        putDataMapReq.getDataMap().putInt("id", ++messageIncrement);

        // Pass the message type, 0 = background
        putDataMapReq.getDataMap().putInt("type", 0);

        // Clear the background image entry
        putDataMapReq.getDataMap().putString("backgroundImage", "");

        // Both sides are multiplied and then truncated by the int casts in scaleImage. For
        // example, a 1000x1000 image gives 480x480, since 1000 * 0.48012003 = 480.12.
        float scale = .48012003f;

        // Scale the background image
        File imagePath = new File(Environment.getExternalStorageDirectory().getAbsolutePath(),
                "PelteRa/WatchFaces/images");

        // The asset is keyed by this file name, "background_image.jpg", even though the bytes are
        // PNG.
        File backgroundImage = new File(imagePath, "background_image.jpg");
        Asset asset = null;

        // decodeFile returns null for a missing or undecodable file. scaleImage and
        // createAssetFromBitmap pass that null through, so the asset is null then.
        asset = createAssetFromBitmap(scaleImage(BitmapFactory.
                decodeFile(backgroundImage.getAbsolutePath()), scale));

        // Add the scale Bitmap to the Data Map Object
        putDataMapReq.getDataMap().putAsset(backgroundImage.getName(), asset);

        // Send the data
        PutDataRequest request = putDataMapReq.asPutDataRequest().setUrgent();

        sendData(request);
    }

    /**
     * Compresses the Bitmap as PNG into an Asset.
     * @param bitmap Bitmap to convert
     * @return The Asset, or null if the Bitmap is null
     */
    private Asset createAssetFromBitmap(Bitmap bitmap) {
        Asset asset = null;
        if(bitmap != null) {
            final ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteStream);
            asset = Asset.createFromBytes(byteStream.toByteArray());
        }
        return asset;
    }

    /**
     * Scale down the Bitmap provided.
     * @param bitmapToScale Original loaded Bitmap
     * @return Scaled Bitmap
     */
    private Bitmap scaleImage(Bitmap bitmapToScale, float scale) {
        // A null Bitmap, for example from a failed decode, is returned as null instead of being
        // scaled.
        if(bitmapToScale == null) {
            return null;
        }

        // The int casts truncate. A side shorter than 3 pixels becomes 0 (2 * 0.48 = 0.96), and
        // createScaledBitmap rejects a size of 0.
        int width = (int)(bitmapToScale.getWidth() * scale);
        int height = (int)(bitmapToScale.getHeight() * scale);

        // Create the scaled bitmap
        return Bitmap.createScaledBitmap(bitmapToScale, width, height, true);
    }

    @Override
    public void onPause() {
        Log.d("SettingsFragment","onPause()");

        // The ready flag is cleared whenever the screen leaves the foreground.
        prefEditor.putBoolean("drawWatchFaceReady", false).commit();

        super.onPause();
    }

    @Override
    public void onResume() {
        Log.d("SettingsFragment","onResume()");

        MyApplication.getInstance().trackScreenView("SettingsFragment");

        // The flag is set on every resume, and any connected GoogleApiClient is disconnected
        // before the fragment resumes.
        prefEditor.putBoolean("appOpen", true).commit();

        //Google Api Client
        if(googleApiClient != null && googleApiClient.isConnected()){
            googleApiClient.disconnect();
        }

        super.onResume();
    }

    @Override
    public void onDestroy() {
        Log.d("SettingsFragment","onDestroy()");

        // Both watch face flags are cleared and the refresh loop is stopped, so nothing keeps
        // drawing after the fragment is gone.
        prefEditor.putBoolean("drawWatchFaceReady", false).commit();

        //Google Api Client
        if(googleApiClient != null && googleApiClient.isConnected()){
            googleApiClient.disconnect();
        }

        if (drawWatchFace != null) {
            drawWatchFace.endWatchRefresh();
        }

        prefEditor.putBoolean("drawWatchfaceSetup", false).commit();

        super.onDestroy();
    }

    /**
     * Callback reporting whether weather should be displayed.
     */
    public interface WeatherAlarm {
        void onWeatherAlarm(boolean displayWeather);
    }
}
