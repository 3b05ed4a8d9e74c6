package com.peltera.watchface.faceify.fragments;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import com.peltera.watchface.faceify.R;
import com.peltera.watchface.faceify.activities.MainActivity;
import com.peltera.watchface.faceify.adapters.TwoWayViewAdapter;
import com.peltera.watchface.faceify.watchface.DrawWatchFace;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Wearable;

/**
 * Settings tab. It mirrors the stored watch-face preferences into its switches and reacts to
 * preference changes made anywhere in the app. It also holds a Wearable API client.
 */
public class SettingsFragment extends Fragment implements CompoundButton.OnCheckedChangeListener, View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private final String TAG = "SettingsFragment";

    private ViewGroup container;
    private LayoutInflater inflater;
    private View rootview;


    private DrawWatchFace drawWatchFace;
    /**
     * These are static, so every instance shares one preferences handle and editor. Each
     * onCreateView reassigns them.
     */
    private static SharedPreferences.Editor prefEditor;
    private static SharedPreferences sharedPrefs;

    // BoolIds
    private Switch hourlyVibrtateSwitch;
    private Switch unreadNotificationsSwitch;
    private Switch dateSwitch;
    private Switch digitalSwitch;
    private Switch watchSwitch;
    private Switch phoneSwitch;
    private Switch stepSwitch;
    private Switch weatherSwitch;

    private boolean isHourlyVibrateSwitch;
    private boolean isUnreadNotificationsSwitch;
    private boolean isDateSwitch;
    private boolean isDigitalSwitch;
    private boolean isWatchSwitch;
    private boolean isPhoneSwitch;
    private boolean isStepSwitch;
    private boolean isWeatherSwitch;

    //Text Ids
    private TextView dateFormatTextView;
    private TextView digitalTimeZoneTextView;

    //Color Picker
    private ImageButton background2ColorImageButton;
    private int background2ColorPicker;

    //Sale Layout
    private RelativeLayout saleRelativeLayout;

    private final int OUTLINE_MODE = 0;
    private final int FULL_COLOR_MODE = 1;
    private final int GRAYSCALE_MODE = 2;

    private boolean isAbrev = false;
    private String[] animationSpeedArray = {"1", "2", "3", "4", "5"};

    private int messageIncrement = 0;

    private final int DIGITAL_STOPWATCH = 0;
    private final int DIGITAL_TIMER = 1;
    private final int DIGITAL_ALARM = 2;

    private TwoWayViewAdapter imageBackgroundImageAdapter;

    /**
     * Awake times are in seconds. The constants below hold the same values in milliseconds, e.g.
     * "7" maps to 7000.
     */
    private String[] awakeTimeArray = {"5", "7", "10", "15", "20"};
    private final int FIVE_SECONDS = 5000;
    private final int SEVEN_SECONDS = 7000;
    private final int TEN_SECONDS = 10000;
    private final int FIFTEEN_SECONDS = 15000;
    private final int TWENTY_SECONDS = 20000;

    private GoogleApiClient googleApiClient;


    private boolean basicTitle_display = true;
    private boolean premiumTitle_display = true;
    private boolean armyTime_display = true;
    private boolean analogClock_display = true;
    private boolean smoothSecondHand_display = true;
    private boolean digitalClock_display = true;
    private boolean date_display = true;
    private boolean animate_display = false;
    private boolean interactiveOptions_display = true;
    private boolean unreadNotifications_display = true;
    private boolean backgroundSwitch_display = false;
    private boolean background1Switch_display = false;
    private boolean background2Switch_display = true;
    private boolean backgroundColor_display = true;
    private boolean background1Color_display = false;
    private boolean background2Color_display = true;
    private boolean glowSwitch_display = true;
    private boolean glow1Switch_display = false;
    private boolean glow2Switch_display = false;
    private boolean glowColor_display = false;
    private boolean glow1Color_display = false;
    private boolean glow2Color_display = false;
    private boolean clockNumbers_display = false;
    private boolean numbersType_display = false;
    private boolean peekCards_display = true;
    private boolean ambientMode_display = true;
    private boolean alwaysAmbient_display = true;
    private boolean drawComps_display = true;
    private boolean awakeTime_display = true;
    private boolean highlightColor_display = false;
    private boolean highlight1Color_display = true;
    private boolean highlight2Color_display = true;
    private boolean ambientColor_display = true;
    private boolean numbersColor_display = false;
    private boolean textColor_display = true;
    private boolean text1Color_display = false;
    private boolean text2Color_display = false;
    private boolean clockHandsColor_display = false;
    private boolean secondsColor_display = true;
    private boolean minutesColor_display = true;
    private boolean hoursColor_display = true;
    private boolean theme_display = true;
    private boolean watchBattery_display = true;
    private boolean phoneBattery_display = true;
    private boolean stepCounter_display = true;
    private boolean weather_display = true;

    private boolean isPremium;
    private boolean premiumVersion;

    private final String SHARED_PREF_NAME = "Faceify_Prefs";
    private boolean everythingSetup = false;

    /**
     * SharedPreferences keeps its change listeners only weakly, so this field is what keeps the
     * listener alive while the fragment exists.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            Log.d(TAG, "onSharedPreferenceChanged: " + key);

            try {
                // Switching on a null key throws NullPointerException, which the catch below
                // absorbs. Keys with no case are ignored.
                switch (key) {
                    case "isDigitalSwitch":
                        // The default must match the one used wherever this key is first read;
                        // digital, unread and date default to true, the rest to false.
                        isDigitalSwitch = prefs.getBoolean(key, true);
                        // The field is updated even before the views exist. The switch is only
                        // synced once it has been created.
                        if (digitalSwitch != null) {
                            digitalSwitch.setChecked(isDigitalSwitch);

                            if (isDigitalSwitch) {
                                digitalTimeZoneTextView.setTextAppearance(getContext(), R.style.PlainText);
                            } else {
                                digitalTimeZoneTextView.setTextAppearance(getContext(), R.style.DisabledText);
                            }
                        }
                        break;
                    case "isHourlyVibrateSwitch":
                        isHourlyVibrateSwitch = prefs.getBoolean(key, false);
                        if (hourlyVibrtateSwitch != null) {
                            hourlyVibrtateSwitch.setChecked(isHourlyVibrateSwitch);
                        }
                        break;
                    case "isUnreadNotificationsSwitch":
                        isUnreadNotificationsSwitch = prefs.getBoolean(key, true);
                        if (unreadNotificationsSwitch != null) {
                            unreadNotificationsSwitch.setChecked(isUnreadNotificationsSwitch);
                        }
                        break;
                    case "isDateSwitch":
                        isDateSwitch = prefs.getBoolean(key, true);
                        if (dateSwitch != null) {
                            dateSwitch.setChecked(isDateSwitch);

                            if (isDateSwitch) {
                                dateFormatTextView.setTextAppearance(getContext(), R.style.PlainText);
                            } else {
                                dateFormatTextView.setTextAppearance(getContext(), R.style.DisabledText);
                            }
                        }
                        break;
                    case "isWatchSwitch":
                        isWatchSwitch = prefs.getBoolean(key, false);
                        if (watchSwitch != null){
                            watchSwitch.setChecked(isWatchSwitch);
                        }
                        break;
                    case "isPhoneSwitch":
                        isPhoneSwitch = prefs.getBoolean(key, false);
                        if (phoneSwitch != null){
                            phoneSwitch.setChecked(isPhoneSwitch);
                        }
                        break;
                    case "isStepSwitch":
                        isStepSwitch = prefs.getBoolean(key, false);
                        if (stepSwitch != null){
                            stepSwitch.setChecked(isStepSwitch);
                        }
                        break;
                    case "isWeatherSwitch":
                        isWeatherSwitch = prefs.getBoolean(key, false);
                        if (weatherSwitch != null){
                            weatherSwitch.setChecked(isWeatherSwitch);
                        }
                        break;
                    // While a preview is active the local face stops refreshing; clearing the flag
                    // restarts it.
                    case "previewActive":
                        if (prefs.getBoolean(key, false)) {
                            drawWatchFace.endWatchRefresh();
                        } else {
                            drawWatchFace.start();
                        }
                        break;
                    case "backgroundImageSelection":
                        // A selection of -1 sends images instead of redrawing. A selection of 0
                        // also resets the second background colour to white and persists it.
                        if (sharedPrefs.getInt("backgroundImageSelection", 0) == -1) {
                            sendImagesRunnable();
                        } else {
                            if (sharedPrefs.getInt("backgroundImageSelection", 0) == 0) {
                                background2ColorPicker = getResources().getColor(R.color.white);
                                prefEditor.putInt("background2ColorPicker", background2ColorPicker).commit();
                                setImageButtonColor(background2ColorImageButton, background2ColorPicker);
                            }

                            // Refresh is stopped before the image is swapped and restarted after,
                            // so no frame is drawn mid-change.
                            drawWatchFace.endWatchRefresh();
                            drawWatchFace.setBackgroundImage();
                            drawWatchFace.start();

                            imageBackgroundImageAdapter.notifyDataSetChanged();
                            // Tells other components the widget needs redrawing; onCreateView
                            // resets this flag to false.
                            prefEditor.putBoolean("isUpdateWidget", true).commit();
                        }
                        break;
                }
            } catch(NullPointerException e){
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Created with the fragment, so it posts to that thread's looper.
     */
    private Handler mHandlerDisconnect = new Handler();

    // Disconnects the Google API client once posted on mHandlerDisconnect
    private Runnable mTaskDisconnect = new Runnable() {
        @Override
        public void run() {
            // Clears any other queued copies of this task so the client is disconnected once per
            // run.
            mHandlerDisconnect.removeCallbacks(mTaskDisconnect);
            googleApiClient.disconnect();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.d(TAG, "onCreateView()");

        this.inflater = inflater;
        this.container = container;

        // The instance survives configuration changes, so its fields persist while onCreateView
        // runs again for the new view.
        setRetainInstance(true);

        rootview = inflater.inflate(R.layout.fragment_settings_tab, container, false);

        sharedPrefs = getContext().getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        prefEditor = sharedPrefs.edit();

        // Registered before the writes below. Those writes notify the listener too, but their keys
        // have no case and are ignored.
        sharedPrefs.registerOnSharedPreferenceChangeListener(preferenceListener);

        prefEditor.putBoolean("appOpen", true).commit();

        googleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Wearable.API)
                .build();

        // Restored from the bundle written in onSaveInstanceState. A fresh start means false.
        if (savedInstanceState != null) {
            premiumVersion = savedInstanceState.getBoolean("premiumVersion", false);
        } else {
            premiumVersion = false;
        }

        // Start each view creation with no pending widget update.
        prefEditor.putBoolean("isUpdateWidget", false).commit();

        setupBooleans();
        setupVariables();

        // This comes from the activity and is separate from the premiumVersion field kept in the
        // bundle.
        isPremium = MainActivity.isPremiumVersion();
        setPremiumOptions(isPremium);

        // The default theme is only saved when storage permission is already granted. Nothing is
        // requested here.
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {

            saveDefaultColorTheme();

        }

        return rootview;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("premiumVersion", premiumVersion);
        super.onSaveInstanceState(outState);
    }

    /**
     * The sale banner shows only for non-premium users during a sale. isOnSale is unboxed only
     * when the user isn't premium, so a null value throws there.
     */
    public void displaySale(Boolean isOnSale) {
        if (!MainActivity.isPremiumVersion() && isOnSale) {
            saleRelativeLayout.setVisibility(View.VISIBLE);
        } else {
            saleRelativeLayout.setVisibility(View.GONE);
        }
    }

}
