package com.peltera.watchface.faceify.fragments;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import com.peltera.watchface.faceify.R;
import com.peltera.watchface.faceify.activities.MainActivity;
import com.peltera.watchface.faceify.adapters.TwoWayViewAdapter;
import com.peltera.watchface.faceify.utils.Fab;
import com.peltera.watchface.faceify.watchface.DrawWatchFace;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Settings screen that holds the color and feature controls, saves color themes to a file on
 * external storage and pushes settings and themes to the watch through the Wearable Data Layer.
 */
public class SettingsFragment extends Fragment implements CompoundButton.OnCheckedChangeListener,
        View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private DrawWatchFace drawWatchFace;
    private ImageButton backgroundColorImageButton;
    private ImageButton background1ColorImageButton;
    private ImageButton background2ColorImageButton;
    private ImageButton highlightColorImageButton;
    private ImageButton highlight1ColorImageButton;
    private ImageButton highlight2ColorImageButton;
    private ImageButton numberColorImageButton;
    private ImageButton ambientColorImageButton;
    private ImageButton secondsColorImageButton;
    private ImageButton minutesColorImageButton;
    private ImageButton hoursColorImageButton;
    private ImageButton glowColorImageButton;
    private ImageButton glow1ColorImageButton;
    private ImageButton glow2ColorImageButton;
    private ImageButton clockHandsColorImageButton;
    private ImageButton textColorImageButton;
    private ImageButton text1ColorImageButton;
    private ImageButton text2ColorImageButton;
    private TextView digitalActionTextView;
    private Spinner digitalActionSpinner;
    private ImageView canvasImageView;
    private Switch watchSwitch;
    private Switch phoneSwitch;
    private Switch digitalSwitch;
    private Switch analogSwitch;
    private Switch dateSwitch;
    private Switch stepSwitch;
    private Switch weatherSwitch;
    private Switch backgroundSwitch;
    private Switch background2Switch;
    private TwoWayViewAdapter imageBackgroundImageAdapter;
    private ArrayList<String> timeZoneArrayList;
    /**
     * Static, so every instance of this fragment reads and writes the same preferences object and
     * editor.
     */
    private static SharedPreferences sharedPrefs;
    private static SharedPreferences.Editor prefEditor;
    private Fab syncButton;

    private PutDataRequest requestToSend;
    private boolean isPremium;

    /**
     * Starts at 0, so the first request sent carries id 1.
     */
    private int messageIncrement;

    private GoogleApiClient googleApiClient;

    /**
     * Builds a settings request for "/watch_face_config" and hands it to sendData. Phone battery
     * and weather values are added only when their switches are on in the preferences.
     */
    public void syncSettings() {

        PutDataMapRequest putDataMapReq = PutDataMapRequest.create("/watch_face_config").setUrgent();

        //Start with an incrementing ID
        putDataMapReq.getDataMap().putInt("id", ++messageIncrement);

        //Message type
        putDataMapReq.getDataMap().putInt("type", 0);

        //Sending so we know the watch face is connected to the phone
        putDataMapReq.getDataMap().putBoolean("connectedToPhone", true);

        // check to see if sending phone battery if so then add to data map request
        if (sharedPrefs.getBoolean("isPhoneSwitch", false)) {

            Log.d("SettingsFragment", "syncData() Phone Battery: " + sharedPrefs.getString("phoneBattery", "-%"));
            // "-%" is the fallback when no battery reading has been stored yet.
            putDataMapReq.getDataMap().putString("phoneBattery", sharedPrefs.getString("phoneBattery", "-%"));
        }

        // check to see if sending weather data if so then add to data map request
        if (sharedPrefs.getBoolean("isWeatherSwitch", false)) {

            Log.d("SettingsFragment", "syncData() weatherCondition: " + sharedPrefs.getInt("weatherCondition", -1));
            // -1 is the fallback when no weather condition has been stored yet.
            putDataMapReq.getDataMap().putInt("weatherCondition", sharedPrefs.getInt("weatherCondition", -1));
            Log.d("SettingsFragment", "syncData() currentTemp: " + sharedPrefs.getInt("currentTemp", 0));
            putDataMapReq.getDataMap().putInt("currentTemp", sharedPrefs.getInt("currentTemp", 0));
        }

        // The key is a string and is only present for premium; a non-premium sync omits it.
        if (isPremium) {
            putDataMapReq.getDataMap().putString("isPremiumVersion", "true");
        }
        PutDataRequest request = putDataMapReq.asPutDataRequest().setUrgent();
        sendData(request);
    }

    /**
     * Sends every saved theme line under the same "/watch_face_config" path as settings, with its
     * own incremented id.
     */
    private void syncTheme(ArrayList<String> themeFile) {

        PutDataMapRequest putDataMapReq = PutDataMapRequest.create("/watch_face_config").setUrgent();

        //Start with an incrementing ID
        putDataMapReq.getDataMap().putInt("id", ++messageIncrement);

        //Message type
        putDataMapReq.getDataMap().putInt("type", 0);

        Log.d("SettingsFragment", "Request Theme Sync: " + Arrays.deepToString(themeFile.toArray()));
        putDataMapReq.getDataMap().putStringArrayList("themeFile", themeFile);

        PutDataRequest request = putDataMapReq.asPutDataRequest().setUrgent();
        sendData(request);
    }

    private Runnable mTaskDisconnect;
    private Handler mHandlerDisconnect;

    /**
     * Stores the request for onConnected, which does the actual put. Only the latest request is
     * kept, so a second call before the connection completes replaces the first.
     */
    public void sendData(PutDataRequest request) {
        requestToSend = request;

        // A connection is started only when the client exists and is not yet connected.
        if (googleApiClient != null && !googleApiClient.isConnected()){
            Log.d("SettingsFragment", "NOT ready to send request because connection not set");
            googleApiClient.connect();
        }
        Log.d("SettingsFragment", "ready to send request " + request.getAsset("id"));
    }

    public Switch getWatchSwitch() {
        return watchSwitch;
    }

    public Switch getPhoneSwitch() {
        return phoneSwitch;
    }

    public Switch getDigitalSwitch() {
        return digitalSwitch;
    }

    public Switch getAnalogSwitch() {
        return analogSwitch;
    }

    public Switch getDateSwitch() {
        return dateSwitch;
    }

    public Switch getStepSwitch() {
        return stepSwitch;
    }

    public Switch getWeatherSwitch() {
        return weatherSwitch;
    }

    public Switch getBackgroundSwitch() {
        return backgroundSwitch;
    }

    public Switch getBackground2Switch() {
        return background2Switch;
    }

    public TextView getDigitalActionTextView() {
        Log.d("SettingsFragment", "getDigitalActionTextView()");
        return digitalActionTextView;
    }

    public Spinner getDigitalActionSpinner() {
        Log.d("SettingsFragment", "getDigitalActionSpinner()");
        return digitalActionSpinner;
    }

    public DrawWatchFace getDrawWatchFace() {
        Log.d("SettingsFragment", "getDrawWatchFace()");
        return drawWatchFace;
    }

    /**
     * A null button leads to MainActivity.reloadFragments() instead of a color change.
     */
    public void setImageButtonColor(ImageButton imageButton, int color) {
        Log.d("SettingsFragment", "setImageButtonColor()");
        if (imageButton != null) {
            imageButton.setColorFilter(color);
        } else {
            MainActivity.reloadFragments();
        }
    }

    public ImageButton getBackgroundColorImageButton() {
        return backgroundColorImageButton;
    }

    public ImageButton getBackground1ColorImageButton() {
        return this.background1ColorImageButton;
    }

    public ImageButton getBackground2ColorImageButton() {
        return this.background2ColorImageButton;
    }

    public ImageButton getHighlightColorImageButton() {
        Log.d("SettingsFragment", "getText2ColorImageButton()");
        return highlightColorImageButton;
    }

    public ImageButton getHighlight1ColorImageButton() {
        return this.highlight1ColorImageButton;
    }

    public ImageButton getHighlight2ColorImageButton() {
        return this.highlight2ColorImageButton;
    }

    public ImageButton getGlowColorImageButton() {
        Log.d("SettingsFragment", "getText2ColorImageButton()");
        return glowColorImageButton;
    }

    public ImageButton getGlow1ColorImageButton() {
        return this.glow1ColorImageButton;
    }

    public ImageButton getGlow2ColorImageButton() {
        return this.glow2ColorImageButton;
    }

    public ImageButton getNumberColorImageButton() {
        return numberColorImageButton;
    }

    public ImageButton getAmbientColorImageButton() {
        return ambientColorImageButton;
    }

    public ImageButton getTextColorImageButton() {
        Log.d("SettingsFragment", "getTextColorImageButton()");
        return textColorImageButton;
    }

    public ImageButton getText1ColorImageButton() {
        Log.d("SettingsFragment", "getText1ColorImageButton()");
        return text1ColorImageButton;
    }

    public ImageButton getText2ColorImageButton() {
        Log.d("SettingsFragment", "getText2ColorImageButton()");
        return text2ColorImageButton;
    }

    public ImageButton getHandsColorImageButton() {
        return clockHandsColorImageButton;
    }

    public ImageButton getSecondsColorImageButton() {
        return secondsColorImageButton;
    }

    public ImageButton getMinutesColorImageButton() {
        return minutesColorImageButton;
    }

    public ImageButton getHoursColorImageButton() {
        Log.d("SettingsFragment", "getHoursColorImageButton()");
        return hoursColorImageButton;
    }

    public ImageView getCanvasImageView() {
        return canvasImageView;
    }

    /**
     * Puts whatever request sendData stored last.
     */
    @Override
    public void onConnected(Bundle bundle) {
        Log.d("SettingsFragment", "onConnected");
        // if connected with data ready to send then send it
        PendingResult<DataApi.DataItemResult> pendingResult = Wearable.DataApi.putDataItem(googleApiClient, this.requestToSend);
        pendingResult.setResultCallback(new ResultCallback<DataApi.DataItemResult>() {
            @Override
            public void onResult(DataApi.DataItemResult dataItemResult) {
                Log.d("SettingsFragment", "sent : "+ dataItemResult.getStatus() + "  " + dataItemResult.hashCode());
                // Removing the pending task first leaves only one disconnect scheduled, 2000 ms
                // after the most recent send.
                mHandlerDisconnect.removeCallbacks(mTaskDisconnect);
                mHandlerDisconnect.postDelayed(mTaskDisconnect, 2000);
            }
        });
    }


    @Override
    public void onConnectionSuspended(int i) {
        Log.e("SettingsFragment", "onConnectionSuspended");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.e("SettingsFragment", "onConnectionFailed");
    }

    /**
     * Uses the seconds color for the ripple and the minutes color for the tint, so setColors must
     * have run first or both are 0.
     */
    public void setFabColors() {
        if (syncButton != null) {
            syncButton.setRippleColor(secondsColorPicker);
            syncButton.setBackgroundTintList(ColorStateList.valueOf(minutesColorPicker));
        }
    }

    /**
     * Reads timezones.xml into a list of ids, sorted, with the default time zone label placed
     * first.
     */
    private void loadTimesZones() {
        timeZoneArrayList = new ArrayList<String>();
        new ArrayList<String>();
        Calendar.getInstance().getTimeInMillis();
        try {
            XmlResourceParser xrp = getResources().getXml(R.xml.timezones);
            // skip to the first element
            while (xrp.next() != XmlResourceParser.START_TAG)
                continue;
            // Steps past the root start tag so the loop below walks its children. The loop ends at
            // the root's end tag.
            xrp.next();
            while (xrp.getEventType() != XmlPullParser.END_TAG) {
                while (xrp.getEventType() != XmlPullParser.START_TAG) {
                    if (xrp.getEventType() == XmlPullParser.END_DOCUMENT) {
                        return;
                    }
                    xrp.next();
                }

                // The first attribute of each child element is taken as the zone id.
                String id = xrp.getAttributeValue(0);
                // Consumes the element text so the parser sits on that element's end tag.
                xrp.nextText();

                timeZoneArrayList.add(id);
                while (xrp.getEventType() != XmlPullParser.END_TAG) {
                    xrp.next();
                }
                xrp.next();
            }
            xrp.close();
        } catch (XmlPullParserException e) {
            Log.e("SettingsFragment", "Ill-formatted timezones.xml file");
        } catch (IOException e) {
            Log.e("SettingsFragment", "Unable to read timezones.xml file");
        }
        // On a parse or read error, whatever ids were collected so far are still sorted and used.
        Collections.sort(timeZoneArrayList);
        // Inserted after sorting so the default entry stays at index 0.
        timeZoneArrayList.add(0, getString(R.string.default_time_zone));
    }

    /**
     * Each color comes from the preferences if saved, otherwise from the matching color resource.
     * The background color falls back to R.color.background1.
     */
    public void setColors() {
        // load the saved colors, falling back to the defaults
        backgroundColorPicker = sharedPrefs.getInt("backgroundColorPicker",
                getResources().getColor(R.color.background1));
        background2ColorPicker = sharedPrefs.getInt("background2ColorPicker",
                getResources().getColor(R.color.background2));
        highlight1ColorPicker = sharedPrefs.getInt("highlight1ColorPicker",
                getResources().getColor(R.color.highlight1));
        highlight2ColorPicker = sharedPrefs.getInt("highlight2ColorPicker",
                getResources().getColor(R.color.highlight2));
        secondsColorPicker = sharedPrefs.getInt("secondsColorPicker",
                getResources().getColor(R.color.seconds));
        minutesColorPicker = sharedPrefs.getInt("minutesColorPicker",
                getResources().getColor(R.color.minutes));
        hoursColorPicker = sharedPrefs.getInt("hoursColorPicker",
                getResources().getColor(R.color.hours));
        textColorPicker = sharedPrefs.getInt("textColorPicker",
                getResources().getColor(R.color.text));
        ambientColorPicker = sharedPrefs.getInt("ambientColorPicker",
                getResources().getColor(R.color.ambient));

        // Lets the background image list redraw with the new colors.
        if (imageBackgroundImageAdapter != null) {
            imageBackgroundImageAdapter.notifyDataSetChanged();
        }
    }

    private int backgroundColorPicker;
    private int background2ColorPicker;
    private int highlight1ColorPicker;
    private int highlight2ColorPicker;
    private int secondsColorPicker;
    private int minutesColorPicker;
    private int hoursColorPicker;
    private int textColorPicker;
    private int ambientColorPicker;

    private File themesFilePath;
    private File colorThemes;
    /**
     * Writes one theme line made of the name and nine ARGB ints, comma separated. For example,
     * "Night" with an opaque black background gives "Night,-16777216,..." with 10 fields in all.
     */
    private void saveColors(String colorsThemeName) {
        Log.d("SettingsFragment", "saveColors: " + colorsThemeName);
        setupThemeFiles();

        // A named theme reloads the colors from the preferences first. The default theme uses the
        // field values as they already stand.
        if (!colorsThemeName.equals(getContext().getString(R.string.default_color_theme))) {
            setColors();

        }
        String colorString = colorsThemeName + "," + backgroundColorPicker + "," + background2ColorPicker
                + "," + highlight1ColorPicker + "," + highlight2ColorPicker + "," + secondsColorPicker
                + "," + minutesColorPicker + "," + hoursColorPicker
                + "," + textColorPicker + "," + ambientColorPicker;

        Log.d("SettingsFragment", "colorString; " + colorString);

        try {
            if (!colorsThemeName.equals(getContext().getString(R.string.default_color_theme))) {
                Log.d("SettingsFragment", "Save Color Theme: " + colorsThemeName);
                // Named themes are appended, so saving the same name twice leaves two lines.
                FileWriter writer = new FileWriter(colorThemes, true);
                writer.append(colorString + "\n");
                writer.flush();
                writer.close();
            } else {

                // check to see if theme file has any other themes then don't overwrite
                if (colorThemes.exists()) {

                    // The default line goes first, followed by every line already in the file, and
                    // the whole list is passed to writeColorThemes.
                    ArrayList<String> themesArrayList = new ArrayList<String>();
                    BufferedReader br = new BufferedReader(new FileReader(colorThemes));

                    themesArrayList.add(colorString);

                    String line;
                    while ((line = br.readLine()) != null) {
                        themesArrayList.add(line);
                    }
                    writeColorThemes(themesArrayList);
                    Log.d("SettingsFragment", "Save Default Color Theme: " + colorsThemeName);
                } else {
                    FileWriter writer = new FileWriter(colorThemes, true);

                    writer.append(colorString + "\n");
                    writer.flush();
                    writer.close();
                    Log.d("SettingsFragment", "Save Default Color Theme: " + colorsThemeName);
                }

                // Set only on the default-theme path.
                prefEditor.putBoolean("defaultSaved", true).commit();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Points colorThemes at "NorthwindApps/WatchFaces/Color Themes/Faceify.thm" under external
     * storage. The directory is created if missing.
     */
    private void setupThemeFiles() {

        // Splitting "Faceify_Prefs" on "_" gives "Faceify" as element 0, which becomes the file
        // name.
        String[] faceName = "Faceify_Prefs".split("_");

        // make path to store color theme file
        themesFilePath = new File(Environment.getExternalStorageDirectory().getAbsolutePath(),
                "NorthwindApps/WatchFaces/Color Themes");
        if (!themesFilePath.exists()) {
            themesFilePath.mkdirs();
        }

        colorThemes = new File(themesFilePath + "/" + faceName[0] + ".thm");
    }

    /**
     * Shows a dialog asking for a theme name. A non-empty name is saved and the full theme file is
     * synced to the watch.
     */
    private void setColorsName() {
        /* Color theme dialog */

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View convertView = inflater.inflate(R.layout.save_color_theme_layout, null);
        builder.setTitle(R.string.create_color_theme);
        builder.setMessage(R.string.color_theme_name);

        final EditText input = (EditText) convertView.findViewById(R.id.save_color_theme_editText);
        builder.setView(convertView);
        // This listener is replaced after show(), because a builder listener closes the dialog on
        // every press, even with an empty name.
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // handled by the click listener set after show()
            }
        });

        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Canceled.
            }
        });

        final android.app.AlertDialog alertDialog = builder.create();
        alertDialog.show();

        // getButton only returns the button once the dialog has been shown, so this must come
        // after show().
        Button theButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        theButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty name keeps the dialog open and shows a toast.
                if (input.getText().length() > 0) {

                    saveColors(input.getText().toString());
                    syncTheme(getThemesFile());

                    alertDialog.dismiss();
                } else {
                    Toast.makeText(getContext(), R.string.enter_color_theme_name, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Returns one entry per theme line. A missing or unreadable file gives an empty list or the
     * lines read before the error.
     */
    private ArrayList<String> getThemesFile() {

        Log.d("SettingsFragment", "getThemesFile()");
        setupThemeFiles();

        ArrayList<String> themesArrayList = new ArrayList<String>();

        try {

            BufferedReader br = new BufferedReader(new FileReader(colorThemes));
            String line;
            while ((line = br.readLine()) != null) {
                themesArrayList.add(line);
            }

        } catch (IOException e) {
            e.printStackTrace();
            Log.d("SettingsFragment", "error reading the file");
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("SettingsFragment", "Error");
        }

        return themesArrayList;
    }
}
