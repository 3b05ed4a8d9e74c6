/*
 * Builds the settings tab of a watch-face companion app. onCreateView loads the preference file
 * into fields through setupBooleans and setColors. setupVariables then binds every view and
 * listener, and setPremiumOptions copies the fields into the views, enables or greys out the
 * premium rows and calls syncSettings. User edits come back through onCheckedChanged, the spinner,
 * seek-bar and rating listeners and onClick; each commits to the shared preference file and, when
 * a canvas preview exists, redraws it through DrawWatchFace, while preferenceListener carries
 * changes made elsewhere into the switches. Settings, colour themes and the background image go to
 * the watch as data-map requests on /watch_face_config, which sendData hands to a Wearable client
 * that onConnected uses and a delayed task disconnects.
 */
package com.peltera.watchface.faceify.fragments;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import android.content.SharedPreferences;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import com.peltera.watchface.faceify.activities.PreviewDialog;
import com.peltera.watchface.faceify.adapters.TwoWayViewAdapter;
import com.peltera.watchface.faceify.data.WatchFace;
import com.peltera.watchface.faceify.utils.Fab;
import com.peltera.watchface.faceify.watchface.DrawWatchFace;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.PutDataRequest;
import java.io.File;
import java.util.ArrayList;
import org.lucasr.twowayview.TwoWayView;
import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import com.peltera.watchface.faceify.R;
import com.peltera.watchface.faceify.activities.MainActivity;
import com.google.android.gms.wearable.Wearable;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;
import android.widget.Toast;
import com.peltera.watchface.faceify.MyApplication;
import com.peltera.watchface.faceify.data.PreviewImage;
import com.peltera.watchface.faceify.utils.DateFormatter;
import com.peltera.watchface.faceify.utils.HapticListner;
import com.peltera.watchface.faceify.utils.RatingSwitch;
import java.lang.reflect.Field;
import android.app.Dialog;
import android.view.Window;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import me.grantland.widget.AutofitTextView;
import com.peltera.watchface.faceify.utils.TopFadeScrollView;
import android.support.v4.app.ActivityCompat;
import com.peltera.watchface.faceify.services.BatteryService;
import com.peltera.watchface.faceify.services.StepService;
import android.content.DialogInterface;
import com.peltera.watchface.faceify.services.AlarmService;
import com.peltera.watchface.faceify.services.WeatherService;
import com.google.android.gms.wearable.PutDataMapRequest;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.os.Environment;
import android.widget.EditText;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ListView;
import com.peltera.watchface.faceify.adapters.ColorThemeAdapter;
import com.google.android.gms.wearable.Asset;
import java.io.ByteArrayOutputStream;

/**
 * Settings screen of the watch face; holds its views, colour pickers, preferences and state flags.
 *
 * Settings tab. It mirrors the stored watch-face preferences into its switches and reacts to
 * preference changes made anywhere in the app. It also holds a Wearable API client.
 *
 * Settings screen for the watch face. The fragment itself is the check-change, click and Google
 * API connection listener for its views. Each change is committed to shared preferences
 * immediately, and the canvas preview is refreshed when a DrawWatchFace is present.
 *
 * Settings screen for the watch face; it receives its own switch changes, clicks and
 * GoogleApiClient connection callbacks.
 *
 * Fragment for controlling all the settings. This fragment has a lot of functionality
 * The main thing to note is that there are a lot of Shared Prefs to handle all the settings
 * This also handles requesting any permissions required for a specific setting and handles turning setting on
 * and off accordingly.
 *
 * Settings screen: digital action and weather toggling, GPS permission flow, click routing
 * to the picker screens, and syncing settings to the watch.
 *
 * Settings screen that holds the color and feature controls, saves color themes to a file on
 * external storage and pushes settings and themes to the watch through the Wearable Data Layer.
 *
 * Settings screen that loads, applies, deletes and saves color themes, and sends the background
 * image to the watch over the Wearable data layer.
 */
public class SettingsFragment extends Fragment implements CompoundButton.OnCheckedChangeListener,
        View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {


    //Main UI Layout
    private RelativeLayout saleRelativeLayout;
    /**
     * Starts a weather refresh through WeatherService. After setPremiumOptions its enabled state
     * follows isWeatherSwitch in the premium branch and is false otherwise; turnWeatherOn and
     * turnWeatherOff change it later.
     */
    private Button refreshButton;
    private View rootview;
    private ViewGroup container;
    private LayoutInflater inflater;
    /**
     * The floating action button is taken from MainActivity.getFab(), not found in this layout.
     * This fragment sets its click and long-click listeners and its colours.
     */
    private Fab syncButton;

    private RadioButton outlineRadio;
    private RadioButton fullColorRadio;
    private RadioButton grayscaleRadio;
    /**
     * Stored under the key screenMode and sent to the watch as an int by syncData.
     */
    private int screenMode;


    //Related to general preferences weather and date formats
    private RadioGroup tempRadioGroup;
    private RadioButton celciusRadio;
    private RadioButton farenheitRadio;
    /**
     * isCelciusRadio and isFarenheitRadio are written together by the celsius case of
     * onCheckedChanged, so after any change of that button they hold opposite values. Only
     * isCelciusRadio is sent to the watch.
     */
    private boolean isCelciusRadio;
    private boolean isFarenheitRadio;
    private Spinner dateFormatSpinner;
    /**
     * One-based code: the date spinner position plus one.
     *
     * One-based position in dateFormatArray, so dateFormatSpinner shows position dateFormat - 1.
     */
    private int dateFormat;
    private RadioGroup numbersRadioGroup;
    private RadioButton numbersRadio;
    private RadioButton romanRadio;
    /**
     * True means roman numerals. It is read with default true and changes only through the numbers
     * radio: checked sets it false, unchecked sets it true.
     */
    private boolean isRomanRadio;
    /**
     * Built by DateFormatter; its length bounds the index that setPremiumOptions may select in
     * dateFormatSpinner.
     */
    private String[] dateFormatArray;
    private Spinner animationSpeedSpinner;
    /**
     * One of 1, 3, 5, 10 or 15, chosen by spinner position.
     *
     * animationSpeed is expected to be 1, 3, 5, 10 or 15; screenMode chooses the ambient radio,
     * with 2 for grayscale, 1 for full color and any other value for outline.
     */
    private int animationSpeed;
    private TwoWayViewAdapter imageBackgroundImageAdapter;
    private Spinner weatherSpinner;
    private String[] weatherProviderArray;
    /**
     * Holds the last permission dialog built; each new rationale or denied dialog replaces the
     * reference.
     */
    private AlertDialog dialog;
    /**
     * True exactly when position 0 of weather_array is chosen; any other position sets it false.
     * setPremiumOptions maps it back to position 0 or 1.
     */
    private boolean isYahooWeather;
    /**
     * Written only through the small peek-card radio, where unchecking means large.
     * setPremiumOptions checks exactly one of the two radios from this value.
     */
    private boolean isLargePeek;
    private LinearLayout peekCardRadioGroupLayout;
    private RadioGroup peekCardRadioGroup;
    private RadioButton peekCardSmallRadio;
    private RadioButton peekCardLargeRadio;
    private LinearLayout ratingLayout;
    private RatingBar ratingBar;
    private TextView selectedRatingDesc;
    private TextView rateAppDescTextView;
    /**
     * Five descriptions from rating_array, indexed by stars minus one; the rating bar's touch
     * listener reads indexes 0 to 4 only for whole-star ratings.
     */
    private String[] ratingDesc;
    private ArrayList<String[]> showRatingsArrayList;
    private Spinner analogTimeZoneSpinner;
    /**
     * Filled by loadTimesZones: index 0 is the localised default label and the rest are sorted
     * zone ids. Both time-zone spinners share this list, so a spinner position is also an index
     * into it.
     */
    private ArrayList<String> timeZoneArrayList;
    private Spinner digitalTimeZoneSpinner;
    /**
     * The analog spinner position and the id stored with it; position 0 maps to the literal id
     * default. The digital pair below works the same way.
     */
    private int analogTimeZoneSelected;
    private int digitalTimeZoneSelected;
    private String analogTimeZoneSelectedId;
    private String digitalTimeZoneSelectedId;

    //Related to digital action
    private String[] digitalActionArray;
    private LinearLayout digitalActionLayout;
    private Spinner digitalActionSpinner;
    private TextView digitalActionTextView;
    /**
     * One of DIGITAL_STOPWATCH, DIGITAL_TIMER or DIGITAL_ALARM. The digital action spinner stores
     * positions 0 and 1 as the first two and every other position as the alarm.
     */
    private int touchDigitalAction;
    private Spinner awakeTimeSpinner;
    /**
     * Progress of rotateSeekBar, from 0 to 360 because of setMax(360). It is read with default 345
     * and sent to the watch only in the premium part of syncData.
     */
    private int rotateDegree;
    private TextView awakeTimeTextView;
    private SeekBar rotateSeekBar;
    /**
     * Milliseconds: one of 5000, 7000, 10000, 15000 or 20000.
     *
     * awakeTime is expected to be one of 5000, 7000, 10000, 15000 or 20000, matching the five
     * awakeTimeSpinner positions.
     */
    private int awakeTime;

    //Google API
    private GoogleApiClient googleApiClient;
    /**
     * Holds one pending request. sendData overwrites it and onConnected puts whatever it holds at
     * that moment, so if two sends happen before the client connects, that connection puts only
     * the later one.
     */
    private PutDataRequest requestToSend;

    //Premium version
    private boolean premiumVersion;

    //Theme Variables
    private File colorThemes;
    private File themesFilePath;

    //Booleans used to set switches
    private boolean isWeatherSwitch, isUnreadNotificationsSwitch, isDateSwitch, isArmyTimeSwitch,
            isNumbersSwitch, isAnalogSwitch, isDigitalSwitch, isGlowSwitch, isBackgroundSwitch,
            isGlow1Switch, isGlow2Switch, isBackground1Switch, isBackground2Switch, isStepSwitch,
            isPhoneSwitch, isWatchSwitch, isDrawCompsSwitch, isAlwaysAmbient,
            isInteractiveOptionsSwitch, isHourlyVibrateSwitch, isAnimated, isSmoothSwitch;

    //Preference Manager variables
    /**
     * Static, so every instance of this fragment shares one preferences object and one editor.
     *
     * Static, so every instance shares one preferences object. showPeekCard and setupBooleans read
     * it directly, so it must be assigned before either runs.
     *
     * Static, so every instance of this fragment shares one preference file and one editor. Both
     * must be assigned before any check change arrives, or every case fails on the first put.
     *
     * Static, so every instance of this fragment shares the same preferences and editor.
     *
     * Static, so every instance of this fragment reads and writes the same preferences object and
     * editor.
     */
    private static SharedPreferences sharedPrefs;
    /**
     * Static, so one preferences handle and editor are shared by every instance of this fragment.
     * Whichever instance assigns them last wins for all, and they stay reachable after the
     * fragment is gone.
     *
     * These are static, so every instance shares one preferences handle and editor. Each
     * onCreateView reassigns them.
     */
    private static SharedPreferences.Editor prefEditor;

    //Various UI features for the app
    private TextView basicTitle, premiumTitle, unreadNotificationsTextView,
            numbersTextView, backgroundTextView, weatherTextView,
            animateTextView, glowTextView, glow1TextView, glow2TextView, background1TextView,
            background2TextView, stepTextView, phoneTextView, drawCompsTextView,
            alwaysAmbientTextView, ambientModeTextView, watchTextView, interactiveOptionsTextView,
            hourlyVibrtateTextView, dateTextView, dateFormatTextView,
            numbersColorTextView, backgroundColorTextView, textColorTextView,
            glowColorTextView, glow1ColorTextView, glow2ColorTextView, highlightColorTextView,
            background1ColorTextView, background2ColorTextView, text1ColorTextView,
            text2ColorTextView, highlight1ColorTextView, highlight2ColorTextView, ambientColorTextView,
            clockHandsColorTextView, minutesColorTextView, secondsColorTextView, hoursColorTextView,
            themeTextView, rotateTextView, digitalTimeZoneTextView, analogTimeZoneTextView,
            peekCardTextView, animationSpeedTextView;
    private Switch armyTimeSwitch, numbersSwitch, analogSwitch, digitalSwitch, glowSwitch,
            background1Switch, background2Switch, backgroundSwitch, glow1Switch, glow2Switch,
            stepSwitch, phoneSwitch, watchSwitch, drawCompsSwitch,
            alwaysAmbientSwitch, interactiveOptionsSwitch, smoothSwitch,
            hourlyVibrtateSwitch, dateSwitch, unreadNotificationsSwitch, weatherSwitch, animateSwitch;
    private Button saveColorsButton, loadColorsButton;
    private LinearLayout smoothLayout,
            unreadNotificationsLayout, interactiveOptionsLayout, ambientModeRadioGroupLayout,
            numbersColorLayout, backgroundColorLayout, textColorLayout,
            glowColorLayout, glow1ColorLayout, glow2ColorLayout, highlightColorLayout,
            background1ColorLayout, background2ColorLayout, text1ColorLayout, text2ColorLayout,
            highlight1ColorLayout, highlight2ColorLayout, clockHandsColorLayout, minutesColorLayout,
            secondsColorLayout, hoursColorLayout, themeLayout, animationSpeedLayout,
            dateFormatLayout, ambientColorLayout, digitalTimeZoneLayout, analogTimeZoneLayout, weatherRadioLayout;
    private RadioGroup ambientModeRadioGroup;

    private ImageButton numberColorImageButton, backgroundColorImageButton, textColorImageButton,
            highlightColorImageButton, highlight1ColorImageButton, highlight2ColorImageButton,
            glowColorImageButton, glow1ColorImageButton, glow2ColorImageButton,
            background1ColorImageButton, background2ColorImageButton, text1ColorImageButton,
            text2ColorImageButton, ambientColorImageButton, clockHandsColorImageButton,
            secondsColorImageButton, minutesColorImageButton, hoursColorImageButton;

    private String appName;
    private PreviewDialog previewDialog;
    /**
     * Kept for the download-button and gif click listeners, which read it when clicked, not when
     * they are created.
     */
    private WatchFace featureWatchFace;

    /**
     * Colours as packed ARGB ints. setColors loads nine of them: background, background2,
     * highlight1, highlight2, seconds, minutes, hours, text and ambient. The others are never
     * assigned in this class and stay 0; setupVariables uses them only as fallbacks when reading
     * preferences.
     */
    private int backgroundColorPicker, highlightColorPicker,
            highlight1ColorPicker, highlight2ColorPicker,
            glowColorPicker, glow1ColorPicker, glow2ColorPicker,
            background1ColorPicker, background2ColorPicker,
            text1ColorPicker, text2ColorPicker, ambientColorPicker,
            textColorPicker, numberColorPicker, minutesColorPicker, secondsColorPicker,
            hoursColorPicker, handsColorPicker;

    private TwoWayView backgroundImageTwoWayView;
    private LinearLayout digitalSwitchLayout, analogSwitchLayout, weatherSwitchLayout;
    private LinearLayout watchSwitchLayout, phoneSwitchLayout, stepSwitchLayout;
    private LinearLayout armyTimeSwitchLayout, dateSwitchLayout, drawCompsSwitchLayout, alwaysAmbientSwitchLayout;
    private LinearLayout numbersSwitchLayout, ambientModeTextLayout;
    private LinearLayout numbersRadioGroupLayout, backgroundSwitchLayout, glowSwitchLayout, glow1SwitchLayout, glow2SwitchLayout;
    private LinearLayout background1SwitchLayout, background2SwitchLayout, animateSwitchLayout;
    private Button unlockButton;
    /**
     * canvasImageView is the surface DrawWatchFace draws the preview into, and clicking it opens
     * the PreviewDialog. The two arrows mark that the background strip can scroll further.
     */
    private ImageView canvasImageView, arrowLeftBackgroundImageView, arrowRightBackgroundImageView;
    private LinearLayout peekCardTextLayout;
    /**
     * An instance field with its value at the declaration, not a static shared constant.
     */
    private final String TAG = "SettingsFragment";

    /**
     * The three values of screenMode, one for each screen-mode radio button.
     */
    private final int OUTLINE_MODE = 0;
    private final int FULL_COLOR_MODE = 1;
    private final int GRAYSCALE_MODE = 2;

    /**
     * Passed to DateFormatter when the list of date formats is built.
     */
    private boolean isAbrev = false;
    /**
     * Labels of animationSpeedSpinner. The selected position, not the label, decides the stored
     * speed: positions 0 to 4 give 1, 3, 5, 10 and 15.
     */
    private String[] animationSpeedArray = {"1", "2", "3", "4", "5"};

    /**
     * Counts syncs; see syncData.
     *
     * Pre-incremented before each send. It is kept in the preferences, so a new fragment goes on
     * from the last id sent instead of starting again at 1.
     */
    private int messageIncrement = 0;

    /**
     * The values of touchDigitalAction, in the order of digital_action_array (Stopwatch, Timer,
     * Alarm).
     */
    private final int DIGITAL_STOPWATCH = 0;
    private final int DIGITAL_TIMER = 1;
    private final int DIGITAL_ALARM = 2;

    /**
     * Labels in seconds for awakeTimeSpinner. Position n stores the n-th millisecond constant
     * below; for example, position 2 shows 10 and stores 10000.
     */
    private String[] awakeTimeArray = {"5", "7", "10", "15", "20"};
    /**
     * The five awake times in milliseconds, each with its value at the declaration.
     */
    private final int FIVE_SECONDS = 5000;
    private final int SEVEN_SECONDS = 7000;
    private final int TEN_SECONDS = 10000;
    private final int FIFTEEN_SECONDS = 15000;
    private final int TWENTY_SECONDS = 20000;


    /**
     * Which settings rows are shown; each flag has its value at the declaration.
     */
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

    /**
     * Name of the preference file opened in onCreateView. setupThemeFiles splits the same literal
     * text at the underscore and names the theme file after the first part.
     */
    private final String SHARED_PREF_NAME = "Faceify_Prefs";
    /**
     * Instance booleans start false, so this reads false until code sets it.
     *
     * While false, check changes are still saved, but isUpdateWidget is not raised.
     */
    private boolean everythingSetup = false;

    /**
     * SharedPreferences keeps its change listeners only weakly, so this field is what keeps the
     * listener alive while the fragment exists.
     *
     * SharedPreferences keeps its change listeners only through weak references. Once registered,
     * the listener keeps firing only while this field still points to it.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            Log.d(TAG, "onSharedPreferenceChanged: " + key);

            try {
                // A switch on a null String throws NullPointerException, so a null key ends in the
                // catch below, as does any view that is still unbound.
                switch (key) {
                    case "isDigitalSwitch":
                        isDigitalSwitch = prefs.getBoolean(key, true);
                        // The field is updated even while the switch is unbound, so a later
                        // setPremiumOptions shows the latest stored value.
                        if (digitalSwitch != null) {
                            digitalSwitch.setChecked(isDigitalSwitch);

                            if (isDigitalSwitch) {
                                digitalTimeZoneTextView.setTextAppearance(getContext(), R.style.PlainText);
                            } else {
                                digitalTimeZoneTextView.setTextAppearance(getContext(), R.style.DisabledText);
                            }
                        }
                        break;
                    // The remaining switch keys follow the same pattern with their own defaults;
                    // only the digital and date cases also restyle a dependent label.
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
                    case "previewActive":
                        // The canvas click commits true just before the preview dialog opens,
                        // which stops the canvas refresh here; a false value restarts it.
                        if (prefs.getBoolean(key, false)) {
                            drawWatchFace.endWatchRefresh();
                        } else {
                            drawWatchFace.start();
                        }
                        break;
                    case "backgroundImageSelection":
                        // -1 sends the image file from external storage through
                        // sendImagesRunnable. 0 also resets background2ColorPicker to white, tints
                        // its button and commits the key, which comes back to this listener under
                        // a key that has no case. Every other value only redraws the canvas with
                        // the new background, refreshes the image strip and raises isUpdateWidget.
                        if (sharedPrefs.getInt("backgroundImageSelection", 0) == -1) {
                            sendImagesRunnable();
                        } else {
                            if (sharedPrefs.getInt("backgroundImageSelection", 0) == 0) {
                                background2ColorPicker = getResources().getColor(R.color.white);
                                prefEditor.putInt("background2ColorPicker", background2ColorPicker).commit();
                                setImageButtonColor(background2ColorImageButton, background2ColorPicker);
                            }

                            // The refresh loop is stopped before setBackgroundImage and restarted
                            // after it, so the image is swapped while the loop is stopped.
                            drawWatchFace.endWatchRefresh();
                            drawWatchFace.setBackgroundImage();
                            drawWatchFace.start();

                            imageBackgroundImageAdapter.notifyDataSetChanged();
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
     *
     * A Runnable posted to this Handler stays queued until it runs or is removed with
     * removeCallbacks.
     */
    private Handler mHandlerDisconnect = new Handler();

    // Disconnects the Google API client once posted on mHandlerDisconnect
    private Runnable mTaskDisconnect = new Runnable() {
        @Override
        public void run() {
            // Also clears any other copies of this task still queued, so one run ends all pending
            // disconnects.
            mHandlerDisconnect.removeCallbacks(mTaskDisconnect);
            googleApiClient.disconnect();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.d(TAG, "onCreateView()");

        this.inflater = inflater;
        this.container = container;

        // Keeps this fragment instance across activity re-creation, so fields such as
        // drawWatchFace and isPremium survive while onCreateView runs again for the new view.
        setRetainInstance(true);

        rootview = inflater.inflate(R.layout.fragment_settings_tab, container, false);

        sharedPrefs = getContext().getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        prefEditor = sharedPrefs.edit();
        // Continues the id sequence saved by sendData; 0 when nothing has been sent yet.
        messageIncrement = sharedPrefs.getInt("messageIncrement", 0);

        // The listener is removed again in onDestroy.
        sharedPrefs.registerOnSharedPreferenceChangeListener(preferenceListener);

        prefEditor.putBoolean("appOpen", true).commit();

        // The client is built but not connected here. sendData connects it when needed, and this
        // fragment receives its connection and failure callbacks.
        googleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Wearable.API)
                .build();

        // premiumVersion comes back from the bundle written in onSaveInstanceState, and a fresh
        // start begins at false. The premium branch of setPremiumOptions may set it true.
        if (savedInstanceState != null) {
            premiumVersion = savedInstanceState.getBoolean("premiumVersion", false);
        } else {
            premiumVersion = false;
        }

        prefEditor.putBoolean("isUpdateWidget", false).commit();

        setupBooleans();
        setupVariables();

        // isPremium comes from a static check on MainActivity. It decides both which rows are
        // enabled and which keys syncData sends.
        isPremium = MainActivity.isPremiumVersion();
        setPremiumOptions(isPremium);

        // Without write permission the default theme is not written now, and loadColors lists only
        // what the file already holds.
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
     * Shows the sale banner only when the app is not premium and the sale flag is true.
     * saleRelativeLayout is bound in setupVariables, so that must run first.
     */
    public void displaySale(Boolean isOnSale) {
        if (!MainActivity.isPremiumVersion() && isOnSale) {
            saleRelativeLayout.setVisibility(View.VISIBLE);
        } else {
            saleRelativeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Binds every view of rootview, sets its visibility from the *_display flags and attaches
     * either this fragment or an inline listener. It then builds the background image strip, the
     * canvas and, when needed, a new DrawWatchFace. It only wires the views: checked states and
     * selections are applied later by setPremiumOptions. Colour buttons are tinted from
     * preferences with the colour fields as fallback, so setupBooleans must have run.
     */
    public void setupVariables()
    {
        Log.d("SettingsFragment","setupVariables()");

        // Titles
        basicTitle = (TextView)rootview.findViewById(R.id.basicTitle_textView);
        setVisibility(basicTitle, basicTitle_display);
        premiumTitle = (TextView)rootview.findViewById(R.id.premiumTitle_textView);
        setVisibility(premiumTitle,premiumTitle_display);

        // Sale
        saleRelativeLayout = (RelativeLayout)rootview.findViewById(R.id.sale_relativeLayout);

        // Watchface Components
        armyTimeSwitchLayout = (LinearLayout)rootview.findViewById(R.id.armyTime_linearLayout);
        setVisibility(armyTimeSwitchLayout,armyTime_display);
        armyTimeSwitch = (Switch)rootview.findViewById(R.id.armyTime_switch);
        armyTimeSwitch.setOnCheckedChangeListener(this);
        armyTimeSwitch.setHapticFeedbackEnabled(true);
        armyTimeSwitch.setOnTouchListener(new HapticListner());

        analogSwitchLayout = (LinearLayout)rootview.findViewById(R.id.analog_linearLayout);
        setVisibility(analogSwitchLayout,analogClock_display);

        analogTimeZoneLayout = (LinearLayout)rootview.findViewById(R.id.analogTimeZone_linearLayout);
        // The analog time-zone row is shown only when analogClock_display is false, so with the
        // defaults above it stays hidden.
        setVisibility(analogTimeZoneLayout,!analogClock_display);

        analogSwitch = (Switch)rootview.findViewById(R.id.analog_switch);
        analogSwitch.setOnCheckedChangeListener(this);
        analogSwitch.setHapticFeedbackEnabled(true);
        analogSwitch.setOnTouchListener(new HapticListner());

        hourlyVibrtateSwitch = (Switch)rootview.findViewById(R.id.hourlyVibrate_switch);
        hourlyVibrtateSwitch.setOnCheckedChangeListener(this);
        hourlyVibrtateSwitch.setHapticFeedbackEnabled(true);
        hourlyVibrtateSwitch.setOnTouchListener(new HapticListner());

        hourlyVibrtateTextView = (TextView)rootview.findViewById(R.id.hourlyVibrate_textView);

        // Analog Time Zone Spinner
        analogTimeZoneSpinner = (Spinner) rootview.findViewById(R.id.analog_timezone_spinner);

        try
        {
            // Reaches Spinner's private mPopup field by reflection to cap the drop-down list at
            // 500 pixels. If the field is missing or inaccessible, or is not a ListPopupWindow (as
            // in a dialog-mode spinner), the empty catch leaves the default height.
            Field popup = Spinner.class.getDeclaredField("mPopup");
            popup.setAccessible(true);

            // Get private mPopup member variable and try cast to ListPopupWindow
            ListPopupWindow popupWindow = (ListPopupWindow) popup.get(analogTimeZoneSpinner);

            // Set popupWindow height to 500px
            popupWindow.setHeight(500);
        }
        catch (NoClassDefFoundError  | ClassCastException | NoSuchFieldException | IllegalAccessException e)
        {

        }

        analogTimeZoneTextView = (TextView)rootview.findViewById(R.id.analog_timezone_textView);
        // Must run before either time-zone adapter is built, because the digital adapter below
        // reuses the same list.
        loadTimesZones();
        ArrayAdapter<String> analogTimeZoneAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, timeZoneArrayList);
        analogTimeZoneAdapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
        analogTimeZoneSpinner.setAdapter(analogTimeZoneAdapter);
        analogTimeZoneSpinner.setHapticFeedbackEnabled(true);
        analogTimeZoneSpinner.setOnTouchListener(new HapticListner());
        analogTimeZoneSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                Log.d("SettingsFragment", "Analog Time Zone Position: " + position + ", ID: " + timeZoneArrayList.get(position));
                // Every reported selection commits both the position and the id, including one
                // reported after setSelection in setPremiumOptions.
                prefEditor.putInt("analogTimeZoneSelected", position).commit();
                analogTimeZoneSelected = position;

                // Position 0 is the default time zone
                if (position == 0)
                {
                    analogTimeZoneSelectedId = "default";
                    prefEditor.putString("analogTimeZoneSelectedId", analogTimeZoneSelectedId).commit();
                }
                else
                {
                    // Example: position 3 stores timeZoneArrayList.get(3), the third id in sorted
                    // order, because index 0 holds the default label.
                    analogTimeZoneSelectedId = timeZoneArrayList.get(position);
                    prefEditor.putString("analogTimeZoneSelectedId", analogTimeZoneSelectedId).commit();
                }

                // The preview is stopped, given the new zones and restarted only when
                // DrawWatchFace exists and reports ready.
                if (drawWatchFace != null && drawWatchFace.isWatchfaceReady())
                {
                    drawWatchFace.endWatchRefresh();
                    drawWatchFace.setTimeZones();
                    drawWatchFace.start();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });

        smoothLayout = (LinearLayout)rootview.findViewById(R.id.smooth_linearLayout);
        setVisibility(smoothLayout,smoothSecondHand_display);
        smoothSwitch = (Switch)rootview.findViewById(R.id.smooth_switch);
        smoothSwitch.setOnCheckedChangeListener(this);
        smoothSwitch.setHapticFeedbackEnabled(true);
        smoothSwitch.setOnTouchListener(new HapticListner());

        digitalSwitchLayout = (LinearLayout)rootview.findViewById(R.id.digital_linearLayout);
        setVisibility(digitalSwitchLayout,digitalClock_display);
        digitalSwitch = (Switch)rootview.findViewById(R.id.digital_switch);
        digitalSwitch.setOnCheckedChangeListener(this);
        digitalSwitch.setHapticFeedbackEnabled(true);
        digitalSwitch.setOnTouchListener(new HapticListner());

        digitalTimeZoneSpinner = (Spinner) rootview.findViewById(R.id.digital_timezone_spinner);

        try
        {
            // Same reflective 500-pixel height cap as for the analog spinner.
            Field popup = Spinner.class.getDeclaredField("mPopup");
            popup.setAccessible(true);

            // Get private mPopup member variable and try cast to ListPopupWindow
            ListPopupWindow popupWindow = (ListPopupWindow) popup.get(digitalTimeZoneSpinner);

            // Set popupWindow height to 500px
            popupWindow.setHeight(500);
        }
        catch (NoClassDefFoundError | ClassCastException | NoSuchFieldException | IllegalAccessException e)
        {

        }

        digitalTimeZoneTextView = (TextView)rootview.findViewById(R.id.digital_timezone_textView);
        ArrayAdapter<String> digitalTimeZoneAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, timeZoneArrayList);
        digitalTimeZoneAdapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
        digitalTimeZoneSpinner.setAdapter(digitalTimeZoneAdapter);
        digitalTimeZoneSpinner.setHapticFeedbackEnabled(true);
        digitalTimeZoneSpinner.setOnTouchListener(new HapticListner());
        digitalTimeZoneSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                Log.d("SettingsFragment","**-** Digital Time Zone Position: " + position + ", ID: " + timeZoneArrayList.get(position));
                // Mirrors the analog listener with the digital keys; position 0 stores the id
                // default.
                prefEditor.putInt("digitalTimeZoneSelected", position).commit();
                digitalTimeZoneSelected = position;

                // Position 0 is the default time zone
                if (position == 0)
                {
                    digitalTimeZoneSelectedId = "default";
                    prefEditor.putString("digitalTimeZoneSelectedId", digitalTimeZoneSelectedId).commit();
                }
                else
                {
                    digitalTimeZoneSelectedId = timeZoneArrayList.get(position);
                    prefEditor.putString("digitalTimeZoneSelectedId", digitalTimeZoneSelectedId).commit();
                }

                if (drawWatchFace != null && drawWatchFace.isWatchfaceReady())
                {
                    drawWatchFace.endWatchRefresh();
                    drawWatchFace.setTimeZones();
                    drawWatchFace.start();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        digitalActionLayout =  (LinearLayout)rootview.findViewById(R.id.digitalInteractiveAction_linearLayout);
        setVisibility(digitalActionLayout,digitalClock_display);

        // Digital Action Spinner
        digitalActionTextView = (TextView)rootview.findViewById(R.id.digital_action_textView);
        digitalActionArray = getResources().getStringArray(R.array.digital_action_array);
        ArrayAdapter<String> digitalActionAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_dropdown_item, digitalActionArray);
        digitalActionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        digitalActionSpinner = (Spinner)rootview.findViewById(R.id.digital_action_spinner);
        digitalActionSpinner.setAdapter(digitalActionAdapter);
        digitalActionSpinner.setHapticFeedbackEnabled(true);
        digitalActionSpinner.setOnTouchListener(new HapticListner());
        digitalActionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                Log.d("SettingsFragment","DigitalAction: "+parent.getAdapter().getItem(position).toString());

                // Positions 0 and 1 map to stopwatch and timer; every other position, including 2,
                // maps to the alarm.
                if (position == 0)
                {
                    touchDigitalAction = DIGITAL_STOPWATCH;
                    prefEditor.putInt("touchDigitalAction", touchDigitalAction).commit();
                }
                else if (position == 1)
                {
                    touchDigitalAction = DIGITAL_TIMER;
                    prefEditor.putInt("touchDigitalAction", touchDigitalAction).commit();
                }
                else
                {
                    touchDigitalAction = DIGITAL_ALARM;
                    prefEditor.putInt("touchDigitalAction", touchDigitalAction).commit();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        dateSwitchLayout = (LinearLayout)rootview.findViewById(R.id.date_linearLayout);
        setVisibility(dateSwitchLayout,date_display);
        dateSwitch = (Switch)rootview.findViewById(R.id.date_switch);
        dateSwitch.setOnCheckedChangeListener(this);
        dateSwitch.setHapticFeedbackEnabled(true);
        dateSwitch.setOnTouchListener(new HapticListner());
        dateTextView = (TextView)rootview.findViewById(R.id.date_textView);

        DateFormatter dateFormatter = new DateFormatter(1,1,isAbrev);
        dateFormatArray = dateFormatter.getDateFormats();
        dateFormatTextView = (TextView)rootview.findViewById(R.id.dateFormat_textView);
        ArrayAdapter<String> dateFormatAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, dateFormatArray);
        dateFormatAdapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
        dateFormatSpinner = (Spinner)rootview.findViewById(R.id.dateFormat_spinner);

        try
        {
            Field popup = Spinner.class.getDeclaredField("mPopup");
            popup.setAccessible(true);

            // Get private mPopup member variable and try cast to ListPopupWindow
            ListPopupWindow popupWindow = (ListPopupWindow) popup.get(dateFormatSpinner);

            // Set popupWindow height to 500px
            popupWindow.setHeight(500);
        }
        catch (NoClassDefFoundError | ClassCastException | NoSuchFieldException | IllegalAccessException e)
        {

        }

        dateFormatSpinner.setAdapter(dateFormatAdapter);
        dateFormatSpinner.setHapticFeedbackEnabled(true);
        dateFormatSpinner.setOnTouchListener(new HapticListner());
        dateFormatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                Log.d("SettingsFragment", "Date Format: " + parent.getAdapter().getItem(position).toString() + " Position: " + position + " id: " + id);
                // One-based: position 0 stores 1 and position 4 stores 5. setPremiumOptions
                // subtracts one to get back to the position.
                dateFormat = position + 1;
                prefEditor.putInt("dateFormat", dateFormat).commit();
                // Also raises isUpdateWidget whenever the date format is chosen; onCreateView
                // resets it to false.
                prefEditor.putBoolean("isUpdateWidget", true).commit();

                // Only the date strings of the preview are rebuilt; the refresh loop is neither
                // stopped nor restarted.
                if (drawWatchFace != null && drawWatchFace.isWatchfaceReady())
                {
                    drawWatchFace.setDateStrings();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });

        animateSwitchLayout = (LinearLayout)rootview.findViewById(R.id.animateSwitch_linearLayout);
        setVisibility(animateSwitchLayout,animate_display);

        animationSpeedLayout = (LinearLayout)rootview.findViewById(R.id.animationSpeed_linearLayout);
        setVisibility(animationSpeedLayout,animate_display);

        animateSwitch = (Switch)rootview.findViewById(R.id.animate_switch);
        // The animate switch may be missing from the layout
        if (animateSwitch != null)
        {
            animateSwitch.setOnCheckedChangeListener(this);
            animateSwitch.setHapticFeedbackEnabled(true);
            animateSwitch.setOnTouchListener(new HapticListner());
        }

        animateTextView = (TextView)rootview.findViewById(R.id.animateSwitch_textView);

        animationSpeedTextView = (TextView) rootview.findViewById(R.id.animationSpeed_textView);
        ArrayAdapter<String> animationSpeedAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, animationSpeedArray);
        animationSpeedAdapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
        animationSpeedSpinner = (Spinner) rootview.findViewById(R.id.animationSpeed_spinner);
        animationSpeedSpinner.setAdapter(animationSpeedAdapter);
        animationSpeedSpinner.setHapticFeedbackEnabled(true);
        animationSpeedSpinner.setOnTouchListener(new HapticListner());
        animationSpeedSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                Log.d("SettingsFragment", "Animation Speed: " + parent.getAdapter().getItem(position).toString() + " Position: " + position + " id: " + id);
                // okToGetSpeed is false only between this commit and the one after the switch, so
                // code elsewhere that checks it can skip animationSpeed while it is being
                // replaced.
                prefEditor.putBoolean("okToGetSpeed", false).commit();

                // Position to speed: 0 gives 1, 1 gives 3, 2 gives 5, 3 gives 10 and 4 gives 15;
                // any other position falls back to 5.
                switch (position)
                {
                    case 0:
                        animationSpeed = 1;
                        prefEditor.putInt("animationSpeed", animationSpeed).commit();
                        break;
                    case 1:
                        animationSpeed = 3;
                        prefEditor.putInt("animationSpeed", animationSpeed).commit();
                        break;
                    case 2:
                        animationSpeed = 5;
                        prefEditor.putInt("animationSpeed", animationSpeed).commit();
                        break;
                    case 3:
                        animationSpeed = 10;
                        prefEditor.putInt("animationSpeed", animationSpeed).commit();
                        break;
                    case 4:
                        animationSpeed = 15;
                        prefEditor.putInt("animationSpeed", animationSpeed).commit();
                        break;
                    default:
                        animationSpeed = 5;
                        prefEditor.putInt("animationSpeed", animationSpeed).commit();
                        break;
                }

                prefEditor.putBoolean("okToGetSpeed", true).commit();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });

        interactiveOptionsLayout = (LinearLayout)rootview.findViewById(R.id.interactiveOptions_linearLayout);
        setVisibility(interactiveOptionsLayout,interactiveOptions_display);
        interactiveOptionsSwitch = (Switch)rootview.findViewById(R.id.interactiveOptions_switch);
        interactiveOptionsSwitch.setOnCheckedChangeListener(this);
        interactiveOptionsSwitch.setHapticFeedbackEnabled(true);
        interactiveOptionsSwitch.setOnTouchListener(new HapticListner());
        interactiveOptionsTextView = (TextView)rootview.findViewById(R.id.interactiveOptions_textView);

        unreadNotificationsLayout = (LinearLayout)rootview.findViewById(R.id.unreadNotifications_linearLayout);
        setVisibility(unreadNotificationsLayout,unreadNotifications_display);
        unreadNotificationsSwitch = (Switch)rootview.findViewById(R.id.unreadNotifications_switch);
        unreadNotificationsSwitch.setOnCheckedChangeListener(this);
        unreadNotificationsSwitch.setHapticFeedbackEnabled(true);
        unreadNotificationsSwitch.setOnTouchListener(new HapticListner());
        unreadNotificationsTextView = (TextView)rootview.findViewById(R.id.unreadNotifications_textView);

        backgroundSwitchLayout = (LinearLayout)rootview.findViewById(R.id.backgroundSwitch_linearLayout);
        setVisibility(backgroundSwitchLayout,backgroundSwitch_display);
        backgroundSwitch = (Switch)rootview.findViewById(R.id.background_switch);
        backgroundSwitch.setOnCheckedChangeListener(this);
        backgroundSwitch.setHapticFeedbackEnabled(true);
        backgroundSwitch.setOnTouchListener(new HapticListner());
        backgroundTextView = (TextView)rootview.findViewById(R.id.background_textView);

        background1SwitchLayout = (LinearLayout)rootview.findViewById(R.id.background1Switch_linearLayout);
        setVisibility(background1SwitchLayout,background1Switch_display);
        background1Switch = (Switch)rootview.findViewById(R.id.background1_switch);
        background1Switch.setOnCheckedChangeListener(this);
        background1Switch.setHapticFeedbackEnabled(true);
        background1Switch.setOnTouchListener(new HapticListner());
        background1TextView = (TextView)rootview.findViewById(R.id.background1_textView);

        background2SwitchLayout = (LinearLayout)rootview.findViewById(R.id.background2Switch_linearLayout);
        setVisibility(background2SwitchLayout,background2Switch_display);
        background2Switch = (Switch)rootview.findViewById(R.id.background2_switch);
        background2Switch.setOnCheckedChangeListener(this);
        background2Switch.setHapticFeedbackEnabled(true);
        background2Switch.setOnTouchListener(new HapticListner());
        background2TextView = (TextView)rootview.findViewById(R.id.background2_textView);

        glowSwitchLayout = (LinearLayout)rootview.findViewById(R.id.glowSwitch_linearLayout);
        setVisibility(glowSwitchLayout,glowSwitch_display);
        glowSwitch = (Switch)rootview.findViewById(R.id.glow_switch);
        glowSwitch.setOnCheckedChangeListener(this);
        glowSwitch.setHapticFeedbackEnabled(true);
        glowSwitch.setOnTouchListener(new HapticListner());
        glowTextView = (TextView)rootview.findViewById(R.id.glow_textView);

        glow1SwitchLayout = (LinearLayout)rootview.findViewById(R.id.glow1Switch_linearLayout);
        setVisibility(glow1SwitchLayout,glow1Switch_display);
        glow1Switch = (Switch)rootview.findViewById(R.id.glow1_switch);
        glow1Switch.setOnCheckedChangeListener(this);
        glow1Switch.setHapticFeedbackEnabled(true);
        glow1Switch.setOnTouchListener(new HapticListner());
        glow1TextView = (TextView)rootview.findViewById(R.id.glow1_textView);

        glow2SwitchLayout = (LinearLayout)rootview.findViewById(R.id.glow2Switch_linearLayout);
        setVisibility(glow2SwitchLayout,glow2Switch_display);
        glow2Switch = (Switch)rootview.findViewById(R.id.glow2_switch);
        glow2Switch.setOnCheckedChangeListener(this);
        glow2Switch.setHapticFeedbackEnabled(true);
        glow2Switch.setOnTouchListener(new HapticListner());
        glow2TextView = (TextView)rootview.findViewById(R.id.glow2_textView);

        numbersSwitchLayout = (LinearLayout)rootview.findViewById(R.id.numbersSwitch_linearLayout);
        setVisibility(numbersSwitchLayout,clockNumbers_display);
        numbersSwitch = (Switch)rootview.findViewById(R.id.numbers_switch);
        numbersSwitch.setOnCheckedChangeListener(this);
        numbersSwitch.setHapticFeedbackEnabled(true);
        numbersSwitch.setOnTouchListener(new HapticListner());
        numbersTextView = (TextView)rootview.findViewById(R.id.numbers_textView);

        // The visibility is set twice. The second call wins, so numbersType_display alone decides
        // whether this row shows.
        numbersRadioGroupLayout = (LinearLayout)rootview.findViewById(R.id.numbersType_linearLayout);
        setVisibility(numbersRadioGroupLayout,clockNumbers_display);
        setVisibility(numbersRadioGroupLayout,numbersType_display);

        numbersRadioGroup = (RadioGroup)rootview.findViewById(R.id.numbers_radioGroup);
        numbersRadio = (RadioButton)rootview.findViewById(R.id.numbers_radioButton);
        numbersRadio.setOnCheckedChangeListener(this);
        numbersRadio.setHapticFeedbackEnabled(true);
        numbersRadio.setOnTouchListener(new HapticListner());

        romanRadio = (RadioButton)rootview.findViewById(R.id.roman_radioButton);
        romanRadio.setOnCheckedChangeListener(this);
        romanRadio.setHapticFeedbackEnabled(true);
        romanRadio.setOnTouchListener(new HapticListner());

        rotateTextView = (TextView)rootview.findViewById(R.id.rotate_textView);
        // The label shows the stored angle before the seek bar reports any change; on a first run
        // that is the rotate string followed by (345).
        rotateTextView.setText(getString(R.string.rotate)+" (" +sharedPrefs.getInt("rotateDegree",345)+")");

        rotateSeekBar = (SeekBar) rootview.findViewById(R.id.rotate_seekBar);
        rotateSeekBar.setHapticFeedbackEnabled(true);
        rotateSeekBar.setOnTouchListener(new HapticListner());

        // setMax and setProgress run before the change listener below is attached, so restoring
        // the stored angle does not commit it again.
        rotateSeekBar.setMax(360);
        rotateSeekBar.setProgress(sharedPrefs.getInt("rotateDegree",345));

        rotateSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // Every step of a drag commits the new angle, and the label tracks the same
                // progress.
                rotateDegree = progress;
                prefEditor.putInt("rotateDegree", rotateDegree).commit();
                rotateTextView.setText(getString(R.string.rotate)+" ("+progress+")");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {

            }
        });

        peekCardTextLayout = (LinearLayout)rootview.findViewById(R.id.peekCardText_linearLayout);
        // The peek-card rows are hidden when hasAndroidWear2 is stored true; setPeekCards applies
        // this check again later.
        setVisibility(peekCardTextLayout,showPeekCard());
        peekCardRadioGroupLayout = (LinearLayout)rootview.findViewById(R.id.peekCardRadio_linearLayout);
        setVisibility(peekCardRadioGroupLayout,showPeekCard());
        peekCardTextView = (TextView)rootview.findViewById(R.id.peekCard_textView);
        peekCardRadioGroup = (RadioGroup)rootview.findViewById(R.id.peekCard_radioGroup);
        peekCardSmallRadio = (RadioButton)rootview.findViewById(R.id.peekCard_small_radioButton);
        peekCardSmallRadio.setOnCheckedChangeListener(this);
        peekCardSmallRadio.setHapticFeedbackEnabled(true);
        peekCardSmallRadio.setOnTouchListener(new HapticListner());
        peekCardLargeRadio = (RadioButton)rootview.findViewById(R.id.peekCard_large_radioButton);
        peekCardLargeRadio.setOnCheckedChangeListener(this);
        peekCardLargeRadio.setHapticFeedbackEnabled(true);
        peekCardLargeRadio.setOnTouchListener(new HapticListner());

        ambientModeTextLayout = (LinearLayout)rootview.findViewById(R.id.screenMode_linearLayout);
        setVisibility(ambientModeTextLayout,ambientMode_display);

        ambientModeRadioGroupLayout = (LinearLayout)rootview.findViewById(R.id.ambientModeRadio_linearLayout);
        setVisibility(ambientModeRadioGroupLayout,ambientMode_display);

        ambientModeTextView = (TextView)rootview.findViewById(R.id.screenMode_textView);
        ambientModeTextView.setText(R.string.screen_mode);
        ambientModeRadioGroup = (RadioGroup)rootview.findViewById(R.id.ambientMode_radioGroup);

        outlineRadio = (RadioButton)rootview.findViewById(R.id.screenMode_outline_radioButton);
        outlineRadio.setOnCheckedChangeListener(this);
        outlineRadio.setHapticFeedbackEnabled(true);
        outlineRadio.setOnTouchListener(new HapticListner());

        grayscaleRadio = (RadioButton)rootview.findViewById(R.id.screenMode_grayscale_radioButton);
        grayscaleRadio.setOnCheckedChangeListener(this);
        grayscaleRadio.setHapticFeedbackEnabled(true);
        grayscaleRadio.setOnTouchListener(new HapticListner());

        fullColorRadio = (RadioButton)rootview.findViewById(R.id.screenMode_fullColor_radioButton);
        fullColorRadio.setOnCheckedChangeListener(this);
        fullColorRadio.setHapticFeedbackEnabled(true);
        fullColorRadio.setOnTouchListener(new HapticListner());

        alwaysAmbientSwitchLayout = (LinearLayout)rootview.findViewById(R.id.alwaysAmbientSwitch_linearLayout);
        setVisibility(alwaysAmbientSwitchLayout,alwaysAmbient_display);
        alwaysAmbientSwitch = (Switch)rootview.findViewById(R.id.alwaysAmbient_switch);
        alwaysAmbientSwitch.setOnCheckedChangeListener(this);
        alwaysAmbientSwitch.setHapticFeedbackEnabled(true);
        alwaysAmbientSwitch.setOnTouchListener(new HapticListner());
        alwaysAmbientTextView = (TextView)rootview.findViewById(R.id.alwaysAmbient_textView);

        drawCompsSwitchLayout = (LinearLayout)rootview.findViewById(R.id.drawCompsSwitch_linearLayout);
        setVisibility(drawCompsSwitchLayout,drawComps_display);
        drawCompsSwitch = (Switch)rootview.findViewById(R.id.drawComps_switch);
        drawCompsSwitch.setOnCheckedChangeListener(this);
        drawCompsSwitch.setHapticFeedbackEnabled(true);
        drawCompsSwitch.setOnTouchListener(new HapticListner());
        drawCompsTextView = (TextView)rootview.findViewById(R.id.drawComps_textView);

        awakeTimeTextView = (TextView)rootview.findViewById(R.id.awakeTime_textView);
        ArrayAdapter<String> awakeTimeAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_dropdown_item, awakeTimeArray);
        awakeTimeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        awakeTimeSpinner = (Spinner)rootview.findViewById(R.id.awakeTime_spinner);
        awakeTimeSpinner.setAdapter(awakeTimeAdapter);
        awakeTimeSpinner.setHapticFeedbackEnabled(true);
        awakeTimeSpinner.setOnTouchListener(new HapticListner());
        awakeTimeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                Log.d("SettingsFragment","DigitalAction: "+parent.getAdapter().getItem(position).toString());

                // Locked until the premium options restore its position, so its first automatic
                // selection before then keeps the stored time.
                if (!parent.isEnabled()) {
                    return;
                }

                if (position == 0)
                {
                    // Position to milliseconds, matching the labels: 0 gives 5000, 1 gives 7000, 2
                    // gives 10000, 3 gives 15000 and 4 gives 20000. Any other position stores
                    // 5000.
                    awakeTime = FIVE_SECONDS;
                    prefEditor.putInt("awakeTime", awakeTime).commit();
                }
                else if (position == 1)
                {
                    awakeTime = SEVEN_SECONDS;
                    prefEditor.putInt("awakeTime", awakeTime).commit();
                }
                else if (position == 2)
                {
                    awakeTime = TEN_SECONDS;
                    prefEditor.putInt("awakeTime", awakeTime).commit();
                }
                else if (position == 3)
                {
                    awakeTime = FIFTEEN_SECONDS;
                    prefEditor.putInt("awakeTime", awakeTime).commit();
                }
                else if (position == 4)
                {
                    awakeTime = TWENTY_SECONDS;
                    prefEditor.putInt("awakeTime", awakeTime).commit();
                }
                else
                {
                    awakeTime = FIVE_SECONDS;
                    prefEditor.putInt("awakeTime", awakeTime).commit();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        backgroundColorLayout = (LinearLayout)rootview.findViewById(R.id.backgroundColor_linearLayout);
        setVisibility(backgroundColorLayout,backgroundColor_display);
        backgroundColorTextView = (TextView)rootview.findViewById(R.id.backgroundColor_textView);
        backgroundColorImageButton = (ImageButton) rootview.findViewById(R.id.backgroundColor_imageButton);
        backgroundColorImageButton.setOnClickListener(this);
        backgroundColorImageButton.setHapticFeedbackEnabled(true);
        backgroundColorImageButton.setOnTouchListener(new HapticListner());
        // Each colour button is tinted with the stored colour, and the colour field is only the
        // fallback for a missing key. At this point only the nine fields loaded by setColors hold
        // real colours.
        backgroundColorImageButton.setColorFilter(sharedPrefs.getInt("backgroundColorPicker",backgroundColorPicker));

        background1ColorLayout = (LinearLayout)rootview.findViewById(R.id.background1Color_linearLayout);
        setVisibility(background1ColorLayout,background1Color_display);
        background1ColorTextView = (TextView)rootview.findViewById(R.id.background1Color_textView);
        background1ColorImageButton = (ImageButton) rootview.findViewById(R.id.background1Color_imageButton);
        background1ColorImageButton.setOnClickListener(this);
        background1ColorImageButton.setHapticFeedbackEnabled(true);
        background1ColorImageButton.setOnTouchListener(new HapticListner());
        background1ColorImageButton.setColorFilter(sharedPrefs.getInt("background1ColorPicker",background1ColorPicker));

        background2ColorLayout = (LinearLayout)rootview.findViewById(R.id.background2Color_linearLayout);
        setVisibility(background2ColorLayout,background2Color_display);
        background2ColorTextView = (TextView)rootview.findViewById(R.id.background2Color_textView);
        background2ColorImageButton = (ImageButton) rootview.findViewById(R.id.background2Color_imageButton);
        background2ColorImageButton.setOnClickListener(this);
        background2ColorImageButton.setHapticFeedbackEnabled(true);
        background2ColorImageButton.setOnTouchListener(new HapticListner());
        background2ColorImageButton.setColorFilter(sharedPrefs.getInt("background2ColorPicker",background2ColorPicker));

        highlightColorLayout = (LinearLayout)rootview.findViewById(R.id.highlightColor_linearLayout);
        setVisibility(highlightColorLayout,highlightColor_display);
        highlightColorTextView = (TextView)rootview.findViewById(R.id.highlightColor_textView);
        highlightColorImageButton = (ImageButton) rootview.findViewById(R.id.highlightColor_imageButton);
        highlightColorImageButton.setOnClickListener(this);
        highlightColorImageButton.setHapticFeedbackEnabled(true);
        highlightColorImageButton.setOnTouchListener(new HapticListner());
        highlightColorImageButton.setColorFilter(sharedPrefs.getInt("highlightColorPicker",highlightColorPicker));

        highlight1ColorLayout = (LinearLayout)rootview.findViewById(R.id.highlight1Color_linearLayout);
        setVisibility(highlight1ColorLayout,highlight1Color_display);
        highlight1ColorTextView = (TextView)rootview.findViewById(R.id.highlight1Color_textView);
        highlight1ColorImageButton = (ImageButton) rootview.findViewById(R.id.highlight1Color_imageButton);
        highlight1ColorImageButton.setOnClickListener(this);
        highlight1ColorImageButton.setHapticFeedbackEnabled(true);
        highlight1ColorImageButton.setOnTouchListener(new HapticListner());
        highlight1ColorImageButton.setColorFilter(sharedPrefs.getInt("highlight1ColorPicker",highlight1ColorPicker));

        highlight2ColorLayout = (LinearLayout)rootview.findViewById(R.id.highlight2Color_linearLayout);
        setVisibility(highlight2ColorLayout,highlight2Color_display);
        highlight2ColorTextView = (TextView)rootview.findViewById(R.id.highlight2Color_textView);
        highlight2ColorImageButton = (ImageButton) rootview.findViewById(R.id.highlight2Color_imageButton);
        highlight2ColorImageButton.setOnClickListener(this);
        highlight2ColorImageButton.setHapticFeedbackEnabled(true);
        highlight2ColorImageButton.setOnTouchListener(new HapticListner());
        highlight2ColorImageButton.setColorFilter(sharedPrefs.getInt("highlight2ColorPicker",highlight2ColorPicker));

        glowColorLayout = (LinearLayout)rootview.findViewById(R.id.glowColor_linearLayout);
        setVisibility(glowColorLayout,glowColor_display);
        glowColorTextView = (TextView)rootview.findViewById(R.id.glowColor_textView);
        glowColorImageButton = (ImageButton) rootview.findViewById(R.id.glowColor_imageButton);
        glowColorImageButton.setOnClickListener(this);
        glowColorImageButton.setHapticFeedbackEnabled(true);
        glowColorImageButton.setOnTouchListener(new HapticListner());
        glowColorImageButton.setColorFilter(sharedPrefs.getInt("glowColorPicker",glowColorPicker));

        glow1ColorLayout = (LinearLayout)rootview.findViewById(R.id.glow1Color_linearLayout);
        setVisibility(glow1ColorLayout,glow1Color_display);
        glow1ColorTextView = (TextView)rootview.findViewById(R.id.glow1Color_textView);
        glow1ColorImageButton = (ImageButton) rootview.findViewById(R.id.glow1Color_imageButton);
        glow1ColorImageButton.setOnClickListener(this);
        glow1ColorImageButton.setHapticFeedbackEnabled(true);
        glow1ColorImageButton.setOnTouchListener(new HapticListner());
        glow1ColorImageButton.setColorFilter(sharedPrefs.getInt("glow1ColorPicker",glow1ColorPicker));

        glow2ColorLayout = (LinearLayout)rootview.findViewById(R.id.glow2Color_linearLayout);
        setVisibility(glow2ColorLayout,glow2Color_display);
        glow2ColorTextView = (TextView)rootview.findViewById(R.id.glow2Color_textView);
        glow2ColorImageButton = (ImageButton) rootview.findViewById(R.id.glow2Color_imageButton);
        glow2ColorImageButton.setOnClickListener(this);
        glow2ColorImageButton.setHapticFeedbackEnabled(true);
        glow2ColorImageButton.setOnTouchListener(new HapticListner());
        glow2ColorImageButton.setColorFilter(sharedPrefs.getInt("glow2ColorPicker",glow2ColorPicker));

        ambientColorLayout = (LinearLayout)rootview.findViewById(R.id.ambientOutlineColor_linearLayout);
        setVisibility(ambientColorLayout,ambientColor_display);
        ambientColorTextView = (TextView)rootview.findViewById(R.id.ambientOutlineColor_textView);
        ambientColorImageButton = (ImageButton) rootview.findViewById(R.id.ambientOutlineColor_imageButton);
        ambientColorImageButton.setOnClickListener(this);
        ambientColorImageButton.setHapticFeedbackEnabled(true);
        ambientColorImageButton.setOnTouchListener(new HapticListner());
        ambientColorImageButton.setColorFilter(sharedPrefs.getInt("ambientColorPicker",ambientColorPicker));

        numbersColorLayout = (LinearLayout)rootview.findViewById(R.id.numbersColor_linearLayout);
        setVisibility(numbersColorLayout,numbersColor_display);
        numbersColorTextView = (TextView)rootview.findViewById(R.id.numbersColor_textView);
        numberColorImageButton = (ImageButton) rootview.findViewById(R.id.numbersColor_imageButton);
        numberColorImageButton.setOnClickListener(this);
        numberColorImageButton.setHapticFeedbackEnabled(true);
        numberColorImageButton.setOnTouchListener(new HapticListner());
        numberColorImageButton.setColorFilter(sharedPrefs.getInt("numberColorPicker",numberColorPicker));

        clockHandsColorLayout = (LinearLayout)rootview.findViewById(R.id.clockHandsColor_linearLayout);
        setVisibility(clockHandsColorLayout,clockHandsColor_display);
        clockHandsColorTextView = (TextView)rootview.findViewById(R.id.handsColor_textView);
        clockHandsColorImageButton = (ImageButton) rootview.findViewById(R.id.handsColor_imageButton);
        clockHandsColorImageButton.setOnClickListener(this);
        clockHandsColorImageButton.setHapticFeedbackEnabled(true);
        clockHandsColorImageButton.setOnTouchListener(new HapticListner());
        // Reads the key clockHandsColorPicker with handsColorPicker as fallback; the key is not
        // named like the field.
        clockHandsColorImageButton.setColorFilter(sharedPrefs.getInt("clockHandsColorPicker",handsColorPicker));

        secondsColorLayout = (LinearLayout)rootview.findViewById(R.id.secondsColor_linearLayout);
        setVisibility(secondsColorLayout,secondsColor_display);
        secondsColorTextView = (TextView)rootview.findViewById(R.id.secondsColor_textView);
        secondsColorImageButton = (ImageButton) rootview.findViewById(R.id.secondsColor_imageButton);
        secondsColorImageButton.setOnClickListener(this);
        secondsColorImageButton.setHapticFeedbackEnabled(true);
        secondsColorImageButton.setOnTouchListener(new HapticListner());
        secondsColorImageButton.setColorFilter(sharedPrefs.getInt("secondsColorPicker",secondsColorPicker));

        minutesColorLayout = (LinearLayout)rootview.findViewById(R.id.minutesColor_linearLayout);
        setVisibility(minutesColorLayout,minutesColor_display);
        minutesColorTextView = (TextView)rootview.findViewById(R.id.minutesColor_textView);
        minutesColorImageButton = (ImageButton) rootview.findViewById(R.id.minutesColor_imageButton);
        minutesColorImageButton.setOnClickListener(this);
        minutesColorImageButton.setHapticFeedbackEnabled(true);
        minutesColorImageButton.setOnTouchListener(new HapticListner());
        minutesColorImageButton.setColorFilter(sharedPrefs.getInt("minutesColorPicker",minutesColorPicker));

        hoursColorLayout = (LinearLayout)rootview.findViewById(R.id.hoursColor_linearLayout);
        setVisibility(hoursColorLayout,hoursColor_display);
        hoursColorTextView = (TextView)rootview.findViewById(R.id.hoursColor_textView);
        hoursColorImageButton = (ImageButton) rootview.findViewById(R.id.hoursColor_imageButton);
        hoursColorImageButton.setOnClickListener(this);
        hoursColorImageButton.setHapticFeedbackEnabled(true);
        hoursColorImageButton.setOnTouchListener(new HapticListner());
        hoursColorImageButton.setColorFilter(sharedPrefs.getInt("hoursColorPicker",hoursColorPicker));

        textColorLayout = (LinearLayout)rootview.findViewById(R.id.textColor_linearLayout);
        setVisibility(textColorLayout,textColor_display);
        textColorTextView = (TextView)rootview.findViewById(R.id.textColor_textView);
        textColorImageButton = (ImageButton) rootview.findViewById(R.id.textColor_imageButton);
        textColorImageButton.setOnClickListener(this);
        textColorImageButton.setHapticFeedbackEnabled(true);
        textColorImageButton.setOnTouchListener(new HapticListner());
        textColorImageButton.setColorFilter(sharedPrefs.getInt("textColorPicker",textColorPicker));

        text1ColorLayout = (LinearLayout)rootview.findViewById(R.id.text1Color_linearLayout);
        setVisibility(text1ColorLayout,text1Color_display);
        text1ColorTextView = (TextView)rootview.findViewById(R.id.text1Color_textView);
        text1ColorImageButton = (ImageButton) rootview.findViewById(R.id.text1Color_imageButton);
        text1ColorImageButton.setOnClickListener(this);
        text1ColorImageButton.setHapticFeedbackEnabled(true);
        text1ColorImageButton.setOnTouchListener(new HapticListner());
        text1ColorImageButton.setColorFilter(sharedPrefs.getInt("text1ColorPicker",text1ColorPicker));

        text2ColorLayout = (LinearLayout)rootview.findViewById(R.id.text2Color_linearLayout);
        setVisibility(text2ColorLayout,text2Color_display);
        text2ColorTextView = (TextView)rootview.findViewById(R.id.text2Color_textView);
        text2ColorImageButton = (ImageButton) rootview.findViewById(R.id.text2Color_imageButton);
        text2ColorImageButton.setOnClickListener(this);
        text2ColorImageButton.setHapticFeedbackEnabled(true);
        text2ColorImageButton.setOnTouchListener(new HapticListner());
        text2ColorImageButton.setColorFilter(sharedPrefs.getInt("text2ColorPicker",text2ColorPicker));

        themeLayout = (LinearLayout)rootview.findViewById(R.id.colorTheme_linearLayout);
        setVisibility(themeLayout,theme_display);
        themeTextView = (TextView)rootview.findViewById(R.id.colorTheme_textView);
        loadColorsButton = (Button)rootview.findViewById(R.id.load_colors_button);
        loadColorsButton.setOnClickListener(this);
        loadColorsButton.setHapticFeedbackEnabled(true);
        loadColorsButton.setOnTouchListener(new HapticListner());
        // A View keeps a single click listener, so this anonymous listener replaces the fragment
        // set above. The fragment's onClick never sees this button.
        loadColorsButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                loadColors();
            }
        });
        saveColorsButton = (Button)rootview.findViewById(R.id.save_colors_button);
        saveColorsButton.setOnClickListener(this);
        saveColorsButton.setHapticFeedbackEnabled(true);
        saveColorsButton.setOnTouchListener(new HapticListner());
        saveColorsButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setColorsName();
            }
        });

        watchSwitchLayout = (LinearLayout)rootview.findViewById(R.id.watchSwitch_linearLayout);
        setVisibility(watchSwitchLayout,watchBattery_display);
        watchSwitch = (Switch)rootview.findViewById(R.id.watch_switch);
        watchSwitch.setOnCheckedChangeListener(this);
        watchSwitch.setHapticFeedbackEnabled(true);
        watchSwitch.setOnTouchListener(new HapticListner());
        watchTextView = (TextView)rootview.findViewById(R.id.watch_textView);

        phoneSwitchLayout = (LinearLayout)rootview.findViewById(R.id.phoneSwitch_linearLayout);
        setVisibility(phoneSwitchLayout,phoneBattery_display);
        phoneSwitch = (Switch)rootview.findViewById(R.id.phone_switch);
        phoneSwitch.setOnCheckedChangeListener(this);
        phoneSwitch.setHapticFeedbackEnabled(true);
        phoneSwitch.setOnTouchListener(new HapticListner());
        phoneTextView = (TextView)rootview.findViewById(R.id.phone_textView);

        stepSwitchLayout = (LinearLayout)rootview.findViewById(R.id.stepSwitch_linearLayout);
        setVisibility(stepSwitchLayout,stepCounter_display);
        stepSwitch = (Switch)rootview.findViewById(R.id.step_switch);
        stepSwitch.setOnCheckedChangeListener(this);
        stepSwitch.setHapticFeedbackEnabled(true);
        stepSwitch.setOnTouchListener(new HapticListner());
        stepTextView = (TextView)rootview.findViewById(R.id.step_textView);

        weatherSwitchLayout = (LinearLayout)rootview.findViewById(R.id.weatherSwitch_linearLayout);
        setVisibility(weatherSwitchLayout,weather_display);
        weatherRadioLayout = (LinearLayout)rootview.findViewById(R.id.weatherRadio_linearLayout);
        setVisibility(weatherRadioLayout,weather_display);
        weatherSwitch = (Switch)rootview.findViewById(R.id.weather_switch);
        weatherSwitch.setOnCheckedChangeListener(this);
        weatherSwitch.setHapticFeedbackEnabled(true);
        weatherSwitch.setOnTouchListener(new HapticListner());
        weatherTextView = (TextView)rootview.findViewById(R.id.weather_textView);

        tempRadioGroup = (RadioGroup)rootview.findViewById(R.id.temp_radioGroup);

        celciusRadio = (RadioButton)rootview.findViewById(R.id.celsius_radioButton);
        celciusRadio.setOnCheckedChangeListener(this);
        celciusRadio.setHapticFeedbackEnabled(true);
        celciusRadio.setOnTouchListener(new HapticListner());
        farenheitRadio = (RadioButton)rootview.findViewById(R.id.fahrenheit_radioButton);
        farenheitRadio.setOnCheckedChangeListener(this);
        farenheitRadio.setHapticFeedbackEnabled(true);
        farenheitRadio.setOnTouchListener(new HapticListner());

        // Weather Provider Spinner
        weatherProviderArray = getResources().getStringArray(R.array.weather_array);
        ArrayAdapter<String> weatherProviderAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_dropdown_item, weatherProviderArray);
        weatherProviderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        weatherSpinner = (Spinner)rootview.findViewById(R.id.weather_spinner);
        weatherSpinner.setAdapter(weatherProviderAdapter);
        weatherSpinner.setHapticFeedbackEnabled(true);
        weatherSpinner.setOnTouchListener(new HapticListner());
        weatherSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                Log.d("SettingsFragment","Weather Provider: "+parent.getAdapter().getItem(position).toString());
                // Only position 0 sets the flag true; every other provider position stores false.
                if (position == 0)
                {
                    isYahooWeather = true;
                    prefEditor.putBoolean("isYahooWeather", isYahooWeather).commit();
                }
                else
                {
                    isYahooWeather = false;
                    prefEditor.putBoolean("isYahooWeather", isYahooWeather).commit();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        // Setting this fragment as the FAB's click listener routes its clicks to onClick.
        syncButton = MainActivity.getFab();
        syncButton.setOnClickListener(this);
        // Needs the colour fields, which setupBooleans has already loaded.
        setFabColors();
        syncButton.setHapticFeedbackEnabled(true);
        syncButton.setOnTouchListener(new HapticListner());
        syncButton.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                // A long press flips isWatchfaceActive and shows the new state in a toast.
                // Returning true consumes the press, so no click follows.
                if (!sharedPrefs.getBoolean("isWatchfaceActive",false))
                {
                    prefEditor.putBoolean("isWatchfaceActive", true).commit();

                    Toast.makeText(getContext(), "Watchface is now Active", Toast.LENGTH_SHORT ).show();
                }
                else
                {
                    prefEditor.putBoolean("isWatchfaceActive", false).commit();
                    Toast.makeText(getContext(), "Watchface is no longer Active", Toast.LENGTH_SHORT ).show();
                }

                return true;
            }
        });

        unlockButton = (Button)rootview.findViewById(R.id.unlock_button);
        unlockButton.setOnClickListener(this);
        unlockButton.setHapticFeedbackEnabled(true);
        unlockButton.setOnTouchListener(new HapticListner());
        refreshButton = (Button)rootview.findViewById(R.id.refresh_button);
        refreshButton.setOnClickListener(this);
        refreshButton.setHapticFeedbackEnabled(true);
        refreshButton.setOnTouchListener(new HapticListner());

        ratingDesc = getResources().getStringArray(R.array.rating_array);

        ratingLayout = (LinearLayout)rootview.findViewById(R.id.rating_layout);

        // The callback hides the rating row when showRating is false, or when it is true but
        // ratingLeft is already stored.
        new RatingSwitch("Faceify", new RatingSwitch.ShowFeedbackListener()
        {
            @Override
            public void gotShowRating(boolean showRating)
            {
                if (showRating)
                {
                    if (sharedPrefs.getBoolean("ratingLeft",false))
                    {
                        ratingLayout.setVisibility(View.GONE);
                    }
                    else
                    {
                        // Keep it visible
                    }
                }
                else
                {
                    ratingLayout.setVisibility(View.GONE);
                }
            }
        });

        selectedRatingDesc = (TextView)rootview.findViewById(R.id.selectedRatingDesc_textView);
        rateAppDescTextView = (TextView)rootview.findViewById(R.id.rateAppDesc_textView);
        // The prompt text is assembled from three string resources, with the app name in the
        // middle.
        rateAppDescTextView.setText(getResources().getString(R.string.how_enjoying) + " " + getResources().getString(R.string.app_name) + "? " + getResources().getString(R.string.feedback_important));
        ratingBar = (RatingBar)rootview.findViewById(R.id.ratingBar);
        // The stored rating is set before the change listener is attached, so restoring it does
        // not start the feedback or market flow.
        ratingBar.setRating(sharedPrefs.getFloat("rating",0));
        ratingBar.setActivated(true);
        ratingBar.setHapticFeedbackEnabled(true);

        ratingBar.setOnTouchListener(new View.OnTouchListener()
        {
            public boolean onTouch(View v, MotionEvent event)
            {
                // An OnTouchListener runs before the RatingBar handles the touch, so the text
                // reflects the rating as it stood before this touch. Ratings between whole stars
                // show an empty text. Returning false lets the RatingBar still handle the touch.
                if (ratingBar.getRating() == 1f)
                {
                    selectedRatingDesc.setText(ratingDesc[0]);
                }
                else if (ratingBar.getRating() == 2f)
                {
                    selectedRatingDesc.setText(ratingDesc[1]);
                }
                else if (ratingBar.getRating() == 3f)
                {
                    selectedRatingDesc.setText(ratingDesc[2]);
                }
                else if (ratingBar.getRating() == 4f)
                {
                    selectedRatingDesc.setText(ratingDesc[3]);
                }
                else if (ratingBar.getRating() == 5f)
                {
                    selectedRatingDesc.setText(ratingDesc[4]);
                }
                else
                {
                    selectedRatingDesc.setText("");
                }

                return false;
            }
        });

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener()
        {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser)
            {
                // Every new rating is committed first. One to three stars start MainActivity with
                // the showFeedbackDialog action. Four or five stars store ratingLeft, which hides
                // the row on later starts, and open the market details page for this package.
                // Half-star values match no branch and are only stored.
                prefEditor.putFloat("rating",rating).commit();

                if (ratingBar.getRating() == 1f)
                {
                    //Analytics
                    MyApplication.getInstance().trackEvent("Rating", "PressedRating", "1");

                    Intent feedbackDialogIntent = new Intent(getContext(),MainActivity.class);
                    feedbackDialogIntent.setAction("showFeedbackDialog");
                    startActivity(feedbackDialogIntent);
                }
                else if (ratingBar.getRating() == 2f)
                {
                    //Analytics
                    MyApplication.getInstance().trackEvent("Rating", "PressedRating", "2");

                    Intent feedbackDialogIntent = new Intent(getContext(),MainActivity.class);
                    feedbackDialogIntent.setAction("showFeedbackDialog");
                    startActivity(feedbackDialogIntent);
                }
                else if (ratingBar.getRating() == 3f)
                {
                    //Analytics
                    MyApplication.getInstance().trackEvent("Rating", "PressedRating", "3");

                    Intent feedbackDialogIntent = new Intent(getContext(),MainActivity.class);
                    feedbackDialogIntent.setAction("showFeedbackDialog");
                    startActivity(feedbackDialogIntent);
                }
                else if (rating == 4f)
                {
                    //Analytics
                    MyApplication.getInstance().trackEvent("Rating","PressedRating", "4");

                    prefEditor.putBoolean("ratingLeft",true).commit();
                    startActivity( new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getContext().getPackageName())));
                }
                else if (rating == 5f)
                {
                    //Analytics
                    MyApplication.getInstance().trackEvent("Rating","PressedRating", "5");

                    prefEditor.putBoolean("ratingLeft",true).commit();
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getContext().getPackageName())));
                }
            }
        });

        // Both arrows start hidden; the right arrow is revealed by the task posted below, and both
        // follow later scrolls.
        arrowLeftBackgroundImageView = (ImageView)rootview.findViewById(R.id.backgroundImageArrowLeft_imageView);
        arrowLeftBackgroundImageView.setVisibility(View.GONE);
        arrowRightBackgroundImageView = (ImageView)rootview.findViewById(R.id.backgroundImageArrowRight_imageView);
        arrowRightBackgroundImageView.setVisibility(View.GONE);

        // loadPreviews pairs each index with the resource id found at that index, or 0 when the
        // entry is not a resource. The adapter also receives this fragment.
        TypedArray imagesBackgroundImageArray = getResources().obtainTypedArray(R.array.images_background);
        ArrayList<PreviewImage> backgroundImageImagesArrayList = new ArrayList<PreviewImage>();
        loadPreviews(imagesBackgroundImageArray, backgroundImageImagesArrayList);
        imageBackgroundImageAdapter = new TwoWayViewAdapter(getContext(), backgroundImageImagesArrayList, this);

        backgroundImageTwoWayView = (TwoWayView)rootview.findViewById(R.id.backgroundImage_TwoWayView);
        backgroundImageTwoWayView.setAdapter(imageBackgroundImageAdapter);

        // Posted so it runs after the strip's first layout, when there are children to measure.
        backgroundImageTwoWayView.post(setArrowsForScroll(backgroundImageTwoWayView, arrowRightBackgroundImageView));

        backgroundImageTwoWayView.setOnScrollListener(new TwoWayView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(TwoWayView view, int scrollState)
            {
                // The arrows are recomputed each time the scroll state changes, not on every
                // scrolled pixel.
                setArrowVisibility(backgroundImageTwoWayView,arrowRightBackgroundImageView,arrowLeftBackgroundImageView);
            }

            @Override
            public void onScroll(TwoWayView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {

            }
        });

        canvasImageView = (ImageView)rootview.findViewById(R.id.watch_canvas_imageView);
        canvasImageView.setHapticFeedbackEnabled(true);
        canvasImageView.setOnTouchListener(new HapticListner());
        // Committing previewActive true makes preferenceListener stop the canvas refresh while the
        // full preview dialog is open.
        canvasImageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                prefEditor.putBoolean("previewActive", true).commit();
                new PreviewDialog(getContext(), R.style.DarkPickerDialogTheme).show();
            }
        });

        // Create the watchface to show in the canvas
        if (!sharedPrefs.getBoolean("drawWatchFaceReady", false))
        {
            drawWatchFace = new DrawWatchFace(
                    getContext(),
                    canvasImageView,
                    false,
                    300);

            drawWatchFace.createWatch();

            // The flag is set only after createWatch returns, so if construction throws it stays
            // false. onPause and onDestroy clear it again, so each new view builds its preview.
            prefEditor.putBoolean("drawWatchFaceReady", true).commit();
        }
    }

    /**
     * Appends one PreviewImage per entry of the typed array, in order; the list passed in is
     * extended, not cleared.
     */
    private void loadPreviews(TypedArray array, ArrayList<PreviewImage> listeArray) {
        for (int counter = 0; counter < array.length(); counter++) {
            listeArray.add(new PreviewImage(counter,array.getResourceId(counter, 0)));
        }
    }

    /**
     * Returns a task, without running it, that shows the forward arrow unless the last adapter
     * item is on screen and ends within the view's height. getChildAt counts only attached
     * children, so the last visible position is turned into a child index: with first visible 3
     * and last visible 7, child 4 is checked. Nothing changes when that child is missing.
     */
    private Runnable setArrowsForScroll(final TwoWayView listView, final ImageView imageView) {
        final Runnable action = new Runnable() {
            @Override
            public void run() {
                int lastVisiblePosition = listView.getLastVisiblePosition();
                View lastChild = listView.getChildAt(lastVisiblePosition - listView.getFirstVisiblePosition());
                if (lastChild != null) {
                    if (lastVisiblePosition == listView.getCount() - 1 &&
                            lastChild.getBottom() <= listView.getHeight()) {
                        imageView.setVisibility(View.GONE);
                    } else {
                        imageView.setVisibility(View.VISIBLE);
                    }
                }
            }
        };
        return action;
    }

    /**
     * Applies the same forward-arrow test as setArrowsForScroll. The back arrow is hidden only
     * when item 0 is the first visible one and its top is not scrolled above the view, that is,
     * top is at least 0.
     */
    private void setArrowVisibility(TwoWayView listView, ImageView forwardImageView, ImageView backImageView) {
        Log.d("SettingsFragment","listView.getLastVisiblePosition(): " + listView.getLastVisiblePosition());
        if (listView.getLastVisiblePosition() == listView.getAdapter().getCount() - 1 &&
                listView.getChildAt(listView.getChildCount() - 1).getBottom() <= listView.getHeight()) {
            forwardImageView.setVisibility(View.GONE);
        } else {
            forwardImageView.setVisibility(View.VISIBLE);
        }
        if (listView.getChildAt(0) != null) {
            if (listView.getFirstVisiblePosition() == 0 &&
                    listView.getChildAt(0).getTop() >= 0) {
                backImageView.setVisibility(View.GONE);
            } else {
                backImageView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Fills the featured watch-face card with a title, an open-or-download button and an animated
     * preview. The package name is the play URL with the market details prefix removed, leaving
     * only the id part. If that package is installed, the button launches it; otherwise it opens
     * the URL itself. A null watchFace hides the whole card.
     */
    public void loadFeatureWatchface(WatchFace watchFace) {
        if (watchFace != null){
            this.featureWatchFace = watchFace;
            AutofitTextView watchfaceNameTextView = (AutofitTextView) rootview.findViewById(R.id.featureTitle_textView);
            watchfaceNameTextView.setText(this.featureWatchFace.getName());
            Button downloadButton = (Button) rootview.findViewById(R.id.featureDownload_button);
            downloadButton.setHapticFeedbackEnabled(true);
            downloadButton.setOnTouchListener(new HapticListner());
            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Whether the app is installed is checked again at click time, so the action
                    // matches the device at the moment of the press.
                    if (appInstalled(featureWatchFace.getPlayUrl().replace("market://details?id=", ""))) {
                        try {
                            Intent intent = getContext()
                                    .getPackageManager()
                                    .getLaunchIntentForPackage(featureWatchFace.getPlayUrl().replace("market://details?id=", ""));
                            getContext().startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            getContext().startActivity(
                                    new Intent(Intent.ACTION_VIEW, Uri.parse(featureWatchFace.getPlayUrl())));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            if (appInstalled(featureWatchFace.getPlayUrl().replace("market://details?id=",""))) {
                downloadButton.setText(R.string.open );
            } else {
                downloadButton.setText(R.string.download_button);
            }
            ImageView gifImageView = (ImageView) rootview.findViewById(R.id.featureGif_imageView);
            // Glide loads the URL as a gif, shows watchface_default on error and caches the source
            // data on disk.
            Glide
                    .with(getContext())
                    .load(featureWatchFace.getAnimatedGif())
                    .asGif()
                    .error(R.drawable.watchface_default)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(gifImageView);
            gifImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the gif opens a title-less dialog with the same gif, and tapping
                    // that image dismisses it. The null window background leaves only the layout's
                    // own drawing.
                    final Dialog dialog = new Dialog(getContext());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.screenshot_gif_popup_layout);
                    ImageView gifPreviewImageView = (ImageView) dialog.findViewById(R.id.screenshot_popup_imageview);
                    Glide
                            .with(getContext())
                            .load(featureWatchFace.getAnimatedGif())
                            .asGif()
                            .error(R.drawable.watchface_default)
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .into(gifPreviewImageView);
                    gifPreviewImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.getWindow().setBackgroundDrawable(null);
                    dialog.show();
                }
            });
        } else {
            LinearLayout mainLayout = (LinearLayout) rootview.findViewById(R.id.featureMain_layout);
            mainLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Returns false both when the fragment has no context and when the package is not found.
     */
    private boolean appInstalled(String packageName) {
        if (getContext() != null) {
            PackageManager pm = getContext().getPackageManager();
            boolean app_installed;
            try {
                pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
                app_installed = true;
            } catch (PackageManager.NameNotFoundException e) {
                app_installed = false;
            }
            return app_installed;
        }
        return false;
    }

    /**
     * True unless hasAndroidWear2 is stored true. It reads the static sharedPrefs, so onCreateView
     * must have assigned it.
     */
    private boolean showPeekCard() {
        return !sharedPrefs.getBoolean("hasAndroidWear2",false);
    }

    /**
     * Applies the peek-card visibility again from hasAndroidWear2; views not yet bound are skipped
     * by setVisibility.
     */
    public void setPeekCards() {
        setVisibility(peekCardTextLayout,showPeekCard());
        setVisibility(peekCardRadioGroupLayout,showPeekCard());
    }

    /**
     * Copies every stored setting into its field, with the defaults used on a first run: analog
     * and digital on, date on, date format 2, animation speed 3, awake time 5000 ms and rotation
     * 345. It ends by loading the colour fields through setColors, so it needs sharedPrefs and an
     * attached fragment, since setColors reads resources.
     */
    public void setupBooleans() {
        this.isArmyTimeSwitch = sharedPrefs.getBoolean("isArmyTimeSwitch", false);
        this.isAnalogSwitch = sharedPrefs.getBoolean("isAnalogSwitch", true);
        this.isHourlyVibrateSwitch = sharedPrefs.getBoolean("isHourlyVibrateSwitch", false);
        this.analogTimeZoneSelected = sharedPrefs.getInt("analogTimeZoneSelected",0);
        this.analogTimeZoneSelectedId = sharedPrefs.getString("analogTimeZoneSelectedId","default");
        this.isDigitalSwitch = sharedPrefs.getBoolean("isDigitalSwitch", true);
        this.digitalTimeZoneSelected = sharedPrefs.getInt("digitalTimeZoneSelected",0);
        this.digitalTimeZoneSelectedId = sharedPrefs.getString("digitalTimeZoneSelectedId","default");
        this.isSmoothSwitch = sharedPrefs.getBoolean("isSmoothSwitch", false);
        this.isWatchSwitch = sharedPrefs.getBoolean("isWatchSwitch", false);
        this.isPhoneSwitch = sharedPrefs.getBoolean("isPhoneSwitch", false);
        this.isDateSwitch = sharedPrefs.getBoolean("isDateSwitch", true);
        this.isStepSwitch = sharedPrefs.getBoolean("isStepSwitch", false);
        this.isWeatherSwitch = sharedPrefs.getBoolean("isWeatherSwitch", false);
        this.isCelciusRadio = sharedPrefs.getBoolean("isCelciusRadio", true);
        this.isFarenheitRadio = sharedPrefs.getBoolean("isFarenheitRadio", false);
        this.isRomanRadio = sharedPrefs.getBoolean("isRomanRadio", true);
        this.isInteractiveOptionsSwitch = sharedPrefs.getBoolean("isInteractiveOptionsSwitch",true);
        this.isUnreadNotificationsSwitch = sharedPrefs.getBoolean("isUnreadNotificationsSwitch",true);
        this.isBackgroundSwitch = sharedPrefs.getBoolean("isBackgroundSwitch",false);
        this.isBackground1Switch = sharedPrefs.getBoolean("isBackground1Switch",false);
        this.isBackground2Switch = sharedPrefs.getBoolean("isBackground2Switch",false);
        this.isGlowSwitch = sharedPrefs.getBoolean("isGlowSwitch", true);
        this.isGlow1Switch = sharedPrefs.getBoolean("isGlow1Switch", true);
        this.isGlow2Switch = sharedPrefs.getBoolean("isGlow2Switch", true);
        this.isNumbersSwitch = sharedPrefs.getBoolean("isNumbersSwitch", true);
        this.isAlwaysAmbient = sharedPrefs.getBoolean("isAlwaysAmbient", false);
        this.screenMode = sharedPrefs.getInt("screenMode", OUTLINE_MODE);
        this.isYahooWeather = sharedPrefs.getBoolean("isYahooWeather", true);
        this.isLargePeek = sharedPrefs.getBoolean("isLargePeek", false);
        this.touchDigitalAction = sharedPrefs.getInt("touchDigitalAction", DIGITAL_STOPWATCH);
        this.awakeTime = sharedPrefs.getInt("awakeTime", FIVE_SECONDS);
        this.isDrawCompsSwitch = sharedPrefs.getBoolean("isDrawCompsSwitch", true);
        this.dateFormat = sharedPrefs.getInt("dateFormat", 2);
        this.isAnimated = sharedPrefs.getBoolean("isAnimated",false);
        this.animationSpeed = sharedPrefs.getInt("animationSpeed",3);
        this.rotateDegree = sharedPrefs.getInt("rotateDegree",345);
        setColors();
    }
    /**
     * Uses GONE rather than INVISIBLE, so hidden rows take no space. A null view, such as a row
     * missing from the layout, is skipped.
     */
    private void setVisibility(View view,boolean visibility){
        if (view != null) {
            if (visibility) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Copies the fields into the views. The free controls are always enabled and set. The premium
     * branch then enables and fills the rest, while the other branch disables them and greys their
     * labels without changing their checked state. Checked and selection changes made here go
     * through the same listeners as user input and commit their values back to preferences. Any
     * exception skips the rest of the try, including everythingSetup and syncSettings.
     */
    public void setPremiumOptions(boolean isEnabled) {
        try {
            armyTimeSwitch.setEnabled(true);
            armyTimeSwitch.setChecked(isArmyTimeSwitch);
            analogSwitch.setEnabled(true);
            analogSwitch.setChecked(isAnalogSwitch);
            // The analog label takes the plain or disabled style from isAnalogSwitch.
            if(isAnalogSwitch) {
                analogTimeZoneTextView.setTextAppearance(getContext(), R.style.PlainText);
            }
            else {
                analogTimeZoneTextView.setTextAppearance(getContext(), R.style.DisabledText);
            }
            hourlyVibrtateSwitch.setEnabled(isDigitalSwitch);
            hourlyVibrtateSwitch.setChecked(isHourlyVibrateSwitch);
            analogTimeZoneSpinner.setEnabled(isAnalogSwitch);
            // If the position differs from the spinner's current one, the spinner's listener later
            // commits it again together with its id.
            analogTimeZoneSpinner.setSelection(analogTimeZoneSelected);
            digitalSwitch.setEnabled(true);
            digitalSwitch.setChecked(isDigitalSwitch);
            // The digital time zone and hourly vibrate labels follow isDigitalSwitch in the same
            // way, as the hourly vibrate switch does.
            if(isDigitalSwitch) {
                digitalTimeZoneTextView.setTextAppearance(getContext(), R.style.PlainText);
                hourlyVibrtateTextView.setTextAppearance(getContext(), R.style.PlainText);
            } else {
                digitalTimeZoneTextView.setTextAppearance(getContext(), R.style.DisabledText);
                hourlyVibrtateTextView.setTextAppearance(getContext(), R.style.DisabledText);
            }
            digitalTimeZoneSpinner.setEnabled(isDigitalSwitch);
            digitalTimeZoneSpinner.setSelection(digitalTimeZoneSelected);
            // setDigitalAction enables or greys the action row from isDigitalSwitch before the
            // stored action is selected.
            setDigitalAction();
            // Only the three known values select a position; any other stored value leaves the
            // spinner where it is.
            switch (touchDigitalAction) {
                case DIGITAL_STOPWATCH: digitalActionSpinner.setSelection(0); break;
                case DIGITAL_TIMER: digitalActionSpinner.setSelection(1); break;
                case DIGITAL_ALARM: digitalActionSpinner.setSelection(2); break;
            }
            dateSwitch.setEnabled(true);
            dateSwitch.setChecked(isDateSwitch);
            if (isDateSwitch) {
                dateFormatTextView.setTextAppearance(getContext(), R.style.PlainText);
            } else {
                dateFormatTextView.setTextAppearance(getContext(), R.style.DisabledText);
            }
            dateFormatSpinner.setEnabled(isDateSwitch);
            // Skips a stored format past the end of the list; with five formats, for example,
            // dateFormat 6 would ask for position 5 and is not applied.
            if (dateFormat - 1 < dateFormatArray.length) {
                dateFormatSpinner.setSelection(dateFormat - 1);
            }
            smoothSwitch.setEnabled(true);
            smoothSwitch.setChecked(isSmoothSwitch);
            if ( isYahooWeather) {
                weatherSpinner.setSelection(0);
            } else {
                weatherSpinner.setSelection(1);
            }
            // The premium branch sets premiumVersion, hides the sale banner and the unlock button,
            // and turns off the scroll view's bottom fade before enabling the other controls.
            if(isEnabled) {
                premiumVersion = true;
                displaySale(false);
                unlockButton.setEnabled(false);
                unlockButton.setVisibility(View.GONE);
                TopFadeScrollView settingsTopFadeScrollView = (TopFadeScrollView) rootview.findViewById(R.id.settings_topFadeScrollView);
                if(settingsTopFadeScrollView != null)
                    settingsTopFadeScrollView.setShowbottomFade(false);
                animateSwitch.setEnabled(true);
                animateTextView.setTextAppearance(getContext(), R.style.PlainText);
                animateSwitch.setChecked(isAnimated);
                // The speed spinner is usable only while animation is on. The switch below has no
                // default, so a stored speed other than 1, 3, 5, 10 or 15 leaves the spinner's
                // position unchanged.
                animationSpeedSpinner.setEnabled(isAnimated);
                // map the stored speed value to its spinner position
                switch (animationSpeed) {
                    case 1:
                        animationSpeedSpinner.setSelection(0);
                        break;
                    case 3:
                        animationSpeedSpinner.setSelection(1);
                        break;
                    case 5:
                        animationSpeedSpinner.setSelection(2);
                        break;
                    case 10:
                        animationSpeedSpinner.setSelection(3);
                        break;
                    case 15:
                        animationSpeedSpinner.setSelection(4);
                        break;
                }
                if(isAnimated)
                    animationSpeedTextView.setTextAppearance(getContext(), R.style.PlainText);
                else
                    animationSpeedTextView.setTextAppearance(getContext(), R.style.DisabledText);
                interactiveOptionsSwitch.setEnabled(true);
                interactiveOptionsSwitch.setChecked(isInteractiveOptionsSwitch);
                interactiveOptionsTextView.setTextAppearance(getContext(), R.style.PlainText);
                unreadNotificationsSwitch.setEnabled(true);
                unreadNotificationsSwitch.setChecked(isUnreadNotificationsSwitch);
                unreadNotificationsTextView.setTextAppearance(getContext(), R.style.PlainText);
                backgroundSwitch.setEnabled(true);
                backgroundSwitch.setChecked(isBackgroundSwitch);
                backgroundTextView.setTextAppearance(getContext(), R.style.PlainText);
                background1Switch.setEnabled(true);
                background1Switch.setChecked(isBackground1Switch);
                background1TextView.setTextAppearance(getContext(), R.style.PlainText);
                background2Switch.setEnabled(true);
                background2Switch.setChecked(isBackground2Switch);
                background2TextView.setTextAppearance(getContext(), R.style.PlainText);
                glowSwitch.setEnabled(true);
                glowSwitch.setChecked(isGlowSwitch);
                glowTextView.setTextAppearance(getContext(), R.style.PlainText);
                glow1Switch.setEnabled(true);
                glow1Switch.setChecked(isGlow1Switch);
                glow1TextView.setTextAppearance(getContext(), R.style.PlainText);
                glow2Switch.setEnabled(true);
                glow2Switch.setChecked(isGlow2Switch);
                glow2TextView.setTextAppearance(getContext(), R.style.PlainText);
                numbersSwitch.setEnabled(true);
                numbersSwitch.setChecked(isNumbersSwitch);
                numbersTextView.setTextAppearance(getContext(), R.style.PlainText);
                // The numeral radios follow isNumbersSwitch, and in both states they are set from
                // isRomanRadio: numbers checked when it is false, roman when it is true.
                if(isNumbersSwitch) {
                    numbersRadioGroup.setEnabled(true);
                    numbersRadio.setEnabled(true);
                    numbersRadio.setTextAppearance(getContext(), R.style.PlainText);
                    numbersRadio.setChecked(!isRomanRadio);
                    romanRadio.setEnabled(true);
                    romanRadio.setTextAppearance(getContext(), R.style.PlainText);
                    romanRadio.setChecked(isRomanRadio);
                    // refreshButton is enabled here too, but the weather block below sets it again
                    // from isWeatherSwitch, and that decides its final state.
                    refreshButton.setEnabled(true);
                } else {
                    numbersRadioGroup.setEnabled(false);
                    numbersRadio.setEnabled(false);
                    numbersRadio.setTextAppearance(getContext(), R.style.DisabledText);
                    numbersRadio.setChecked(!isRomanRadio);
                    romanRadio.setEnabled(false);
                    romanRadio.setTextAppearance(getContext(), R.style.DisabledText);
                    romanRadio.setChecked(isRomanRadio);
                }
                rotateTextView.setTextAppearance(getContext(), R.style.PlainText);
                rotateSeekBar.setEnabled(true);
                backgroundImageTwoWayView.setEnabled(true);
                peekCardTextView.setTextAppearance(getContext(), R.style.PlainText);
                peekCardRadioGroup.setEnabled(true);
                peekCardSmallRadio.setEnabled(true);
                peekCardSmallRadio.setTextAppearance(getContext(), R.style.PlainText);
                peekCardLargeRadio.setEnabled(true);
                peekCardLargeRadio.setTextAppearance(getContext(), R.style.PlainText);
                if (!isLargePeek) {
                    peekCardSmallRadio.setChecked(true);
                    peekCardLargeRadio.setChecked(false);
                } else {
                    peekCardSmallRadio.setChecked(false);
                    peekCardLargeRadio.setChecked(true);
                }
                ambientModeTextView.setTextAppearance(getContext(), R.style.PlainText);
                ambientModeRadioGroup.setEnabled(true);
                outlineRadio.setEnabled(true);
                outlineRadio.setTextAppearance(getContext(), R.style.PlainText);
                grayscaleRadio.setEnabled(true);
                grayscaleRadio.setTextAppearance(getContext(), R.style.PlainText);
                fullColorRadio.setEnabled(true);
                fullColorRadio.setTextAppearance(getContext(), R.style.PlainText);
                if (screenMode == GRAYSCALE_MODE) {
                    outlineRadio.setChecked(false);
                    grayscaleRadio.setChecked(true);
                    fullColorRadio.setChecked(false);
                } else if (screenMode == FULL_COLOR_MODE) {
                    outlineRadio.setChecked(false);
                    grayscaleRadio.setChecked(false);
                    fullColorRadio.setChecked(true);
                } else {
                    outlineRadio.setChecked(true);
                    grayscaleRadio.setChecked(false);
                    fullColorRadio.setChecked(false);
                }
                alwaysAmbientSwitch.setEnabled(true);
                alwaysAmbientSwitch.setChecked(isAlwaysAmbient);
                alwaysAmbientTextView.setTextAppearance(getContext(), R.style.PlainText);
                drawCompsSwitch.setEnabled(true);
                drawCompsSwitch.setChecked(isDrawCompsSwitch);
                drawCompsTextView.setTextAppearance(getContext(), R.style.PlainText);
                awakeTimeTextView.setTextAppearance(getContext(), R.style.PlainText);
                awakeTimeSpinner.setEnabled(true);
                // Maps the stored milliseconds back to a position; an unknown value shows position
                // 0 (5 seconds). The spinner is enabled just above, so its listener does not skip
                // the resulting selection.
                switch (awakeTime) {
                    case FIVE_SECONDS:
                        awakeTimeSpinner.setSelection(0);
                        break;
                    case SEVEN_SECONDS:
                        awakeTimeSpinner.setSelection(1);
                        break;
                    case TEN_SECONDS:
                        awakeTimeSpinner.setSelection(2);
                        break;
                    case FIFTEEN_SECONDS:
                        awakeTimeSpinner.setSelection(3);
                        break;
                    case TWENTY_SECONDS:
                        awakeTimeSpinner.setSelection(4);
                        break;
                    default:
                        awakeTimeSpinner.setSelection(0);
                        break;
                }
                backgroundColorTextView.setTextAppearance(getContext(), R.style.PlainText);
                background1ColorTextView.setTextAppearance(getContext(), R.style.PlainText);
                background2ColorTextView.setTextAppearance(getContext(), R.style.PlainText);
                highlightColorTextView.setTextAppearance(getContext(), R.style.PlainText);
                highlight1ColorTextView.setTextAppearance(getContext(), R.style.PlainText);
                highlight2ColorTextView.setTextAppearance(getContext(), R.style.PlainText);
                glowColorTextView.setTextAppearance(getContext(), R.style.PlainText);
                glow1ColorTextView.setTextAppearance(getContext(), R.style.PlainText);
                glow2ColorTextView.setTextAppearance(getContext(), R.style.PlainText);
                ambientColorTextView.setTextAppearance(getContext(), R.style.PlainText);
                numbersColorTextView.setTextAppearance(getContext(), R.style.PlainText);
                textColorTextView.setTextAppearance(getContext(), R.style.PlainText);
                text1ColorTextView.setTextAppearance(getContext(), R.style.PlainText);
                text2ColorTextView.setTextAppearance(getContext(), R.style.PlainText);
                clockHandsColorTextView.setTextAppearance(getContext(), R.style.PlainText);
                secondsColorTextView.setTextAppearance(getContext(), R.style.PlainText);
                minutesColorTextView.setTextAppearance(getContext(), R.style.PlainText);
                hoursColorTextView.setTextAppearance(getContext(), R.style.PlainText);
                backgroundColorImageButton.setEnabled(true);
                background1ColorImageButton.setEnabled(true);
                background2ColorImageButton.setEnabled(true);
                highlightColorImageButton.setEnabled(true);
                highlight1ColorImageButton.setEnabled(true);
                highlight2ColorImageButton.setEnabled(true);
                glowColorImageButton.setEnabled(true);
                glow1ColorImageButton.setEnabled(true);
                glow2ColorImageButton.setEnabled(true);
                ambientColorImageButton.setEnabled(true);
                numberColorImageButton.setEnabled(true);
                textColorImageButton.setEnabled(true);
                text1ColorImageButton.setEnabled(true);
                text2ColorImageButton.setEnabled(true);
                clockHandsColorImageButton.setEnabled(true);
                secondsColorImageButton.setEnabled(true);
                minutesColorImageButton.setEnabled(true);
                hoursColorImageButton.setEnabled(true);
                themeTextView.setTextAppearance(getContext(), R.style.PlainText);
                loadColorsButton.setEnabled(true);
                saveColorsButton.setEnabled(true);
                watchSwitch.setEnabled(true);
                watchSwitch.setChecked(isWatchSwitch);
                watchTextView.setTextAppearance(getContext(), R.style.PlainText);
                phoneSwitch.setEnabled(true);
                phoneSwitch.setChecked(isPhoneSwitch);
                phoneTextView.setTextAppearance(getContext(), R.style.PlainText);
                stepSwitch.setEnabled(true);
                stepSwitch.setChecked(isStepSwitch);
                stepTextView.setTextAppearance(getContext(), R.style.PlainText);
                weatherSwitch.setEnabled(true);
                weatherSwitch.setChecked(isWeatherSwitch);
                weatherTextView.setTextAppearance(getContext(), R.style.PlainText);
                // The temperature radios, refresh button and provider spinner follow
                // isWeatherSwitch, and both radios are set from their own fields in either state.
                if(isWeatherSwitch) {
                    tempRadioGroup.setEnabled(true);
                    celciusRadio.setEnabled(true);
                    celciusRadio.setTextAppearance(getContext(), R.style.PlainText);
                    celciusRadio.setChecked(isCelciusRadio);
                    farenheitRadio.setEnabled(true);
                    farenheitRadio.setTextAppearance(getContext(), R.style.PlainText);
                    farenheitRadio.setChecked(isFarenheitRadio);
                    refreshButton.setEnabled(true);
                    weatherSpinner.setEnabled(true);
                } else {
                    tempRadioGroup.setEnabled(false);
                    celciusRadio.setEnabled(false);
                    celciusRadio.setTextAppearance(getContext(), R.style.DisabledText);
                    celciusRadio.setChecked(isCelciusRadio);
                    farenheitRadio.setEnabled(false);
                    farenheitRadio.setTextAppearance(getContext(), R.style.DisabledText);
                    farenheitRadio.setChecked(isFarenheitRadio);
                    refreshButton.setEnabled(false);
                    weatherSpinner.setEnabled(false);
                }
            } else {
                // Free tier: each premium control is disabled and its label greyed, while checked
                // states and spinner positions stay as the layout or an earlier call left them.
                animateSwitch.setEnabled(false);
                animateTextView.setTextAppearance(getContext(), R.style.DisabledText);
                animationSpeedSpinner.setEnabled(false);
                animationSpeedTextView.setTextAppearance(getContext(), R.style.DisabledText);
                interactiveOptionsSwitch.setEnabled(false);
                interactiveOptionsTextView.setTextAppearance(getContext(), R.style.DisabledText);
                unreadNotificationsSwitch.setEnabled(false);
                unreadNotificationsTextView.setTextAppearance(getContext(), R.style.DisabledText);
                backgroundSwitch.setEnabled(false);
                backgroundTextView.setTextAppearance(getContext(), R.style.DisabledText);
                background1Switch.setEnabled(false);
                background1TextView.setTextAppearance(getContext(), R.style.DisabledText);
                background2Switch.setEnabled(false);
                background2TextView.setTextAppearance(getContext(), R.style.DisabledText);
                glowSwitch.setEnabled(false);
                glowTextView.setTextAppearance(getContext(), R.style.DisabledText);
                glow1Switch.setEnabled(false);
                glow1TextView.setTextAppearance(getContext(), R.style.DisabledText);
                glow2Switch.setEnabled(false);
                glow2TextView.setTextAppearance(getContext(), R.style.DisabledText);
                numbersSwitch.setEnabled(false);
                numbersTextView.setTextAppearance(getContext(), R.style.DisabledText);
                numbersRadioGroup.setEnabled(false);
                numbersRadio.setEnabled(false);
                numbersRadio.setTextAppearance(getContext(), R.style.DisabledText);
                romanRadio.setEnabled(false);
                romanRadio.setTextAppearance(getContext(), R.style.DisabledText);
                refreshButton.setEnabled(false);
                rotateTextView.setTextAppearance(getContext(), R.style.DisabledText);
                rotateSeekBar.setEnabled(false);
                backgroundImageTwoWayView.setEnabled(false);
                peekCardTextView.setTextAppearance(getContext(), R.style.DisabledText);
                peekCardRadioGroup.setEnabled(false);
                peekCardSmallRadio.setEnabled(false);
                peekCardSmallRadio.setTextAppearance(getContext(), R.style.DisabledText);
                peekCardLargeRadio.setEnabled(false);
                peekCardLargeRadio.setTextAppearance(getContext(), R.style.DisabledText);
                ambientModeTextView.setTextAppearance(getContext(), R.style.DisabledText);
                ambientModeRadioGroup.setEnabled(false);
                outlineRadio.setEnabled(false);
                outlineRadio.setTextAppearance(getContext(), R.style.DisabledText);
                grayscaleRadio.setEnabled(false);
                grayscaleRadio.setTextAppearance(getContext(), R.style.DisabledText);
                fullColorRadio.setEnabled(false);
                fullColorRadio.setTextAppearance(getContext(), R.style.DisabledText);
                alwaysAmbientSwitch.setEnabled(false);
                alwaysAmbientTextView.setTextAppearance(getContext(), R.style.DisabledText);
                drawCompsSwitch.setEnabled(false);
                drawCompsTextView.setTextAppearance(getContext(), R.style.DisabledText);
                awakeTimeTextView.setTextAppearance(getContext(), R.style.DisabledText);
                awakeTimeSpinner.setEnabled(false);
                backgroundColorTextView.setTextAppearance(getContext(), R.style.DisabledText);
                background1ColorTextView.setTextAppearance(getContext(), R.style.DisabledText);
                background2ColorTextView.setTextAppearance(getContext(), R.style.DisabledText);
                highlightColorTextView.setTextAppearance(getContext(), R.style.DisabledText);
                highlight1ColorTextView.setTextAppearance(getContext(), R.style.DisabledText);
                highlight2ColorTextView.setTextAppearance(getContext(), R.style.DisabledText);
                glowColorTextView.setTextAppearance(getContext(), R.style.DisabledText);
                glow1ColorTextView.setTextAppearance(getContext(), R.style.DisabledText);
                glow2ColorTextView.setTextAppearance(getContext(), R.style.DisabledText);
                ambientColorTextView.setTextAppearance(getContext(), R.style.DisabledText);
                numbersColorTextView.setTextAppearance(getContext(), R.style.DisabledText);
                textColorTextView.setTextAppearance(getContext(), R.style.DisabledText);
                text1ColorTextView.setTextAppearance(getContext(), R.style.DisabledText);
                text2ColorTextView.setTextAppearance(getContext(), R.style.DisabledText);
                clockHandsColorTextView.setTextAppearance(getContext(), R.style.DisabledText);
                secondsColorTextView.setTextAppearance(getContext(), R.style.DisabledText);
                minutesColorTextView.setTextAppearance(getContext(), R.style.DisabledText);
                hoursColorTextView.setTextAppearance(getContext(), R.style.DisabledText);
                backgroundColorImageButton.setEnabled(false);
                background1ColorImageButton.setEnabled(false);
                background2ColorImageButton.setEnabled(false);
                highlightColorImageButton.setEnabled(false);
                highlight1ColorImageButton.setEnabled(false);
                highlight2ColorImageButton.setEnabled(false);
                glowColorImageButton.setEnabled(false);
                glow1ColorImageButton.setEnabled(false);
                glow2ColorImageButton.setEnabled(false);
                ambientColorImageButton.setEnabled(false);
                numberColorImageButton.setEnabled(false);
                textColorImageButton.setEnabled(false);
                text1ColorImageButton.setEnabled(false);
                text2ColorImageButton.setEnabled(false);
                clockHandsColorImageButton.setEnabled(false);
                secondsColorImageButton.setEnabled(false);
                minutesColorImageButton.setEnabled(false);
                hoursColorImageButton.setEnabled(false);
                themeTextView.setTextAppearance(getContext(), R.style.DisabledText);
                loadColorsButton.setEnabled(false);
                saveColorsButton.setEnabled(false);
                watchSwitch.setEnabled(false);
                watchTextView.setTextAppearance(getContext(), R.style.DisabledText);
                phoneSwitch.setEnabled(false);
                phoneTextView.setTextAppearance(getContext(), R.style.DisabledText);
                stepSwitch.setEnabled(false);
                stepTextView.setTextAppearance(getContext(), R.style.DisabledText);
                weatherSwitch.setEnabled(false);
                weatherTextView.setTextAppearance(getContext(), R.style.DisabledText);
                weatherSpinner.setEnabled(false);
                tempRadioGroup.setEnabled(false);
                celciusRadio.setEnabled(false);
                celciusRadio.setTextAppearance(getContext(), R.style.DisabledText);
                farenheitRadio.setEnabled(false);
                farenheitRadio.setTextAppearance(getContext(), R.style.DisabledText);
                refreshButton.setEnabled(false);
            }
            // Set only after the views are restored, so on the first call the check changes
            // triggered above do not raise isUpdateWidget; on later calls it is already true.
            everythingSetup = true;
            // Sends the short settings message, with the premium flag when isPremium is true, once
            // the views are in place.
            syncSettings();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even when the try ended early, so the image strip is redrawn in every case.
        if (imageBackgroundImageAdapter != null)
            imageBackgroundImageAdapter.notifyDataSetChanged();
    }

    /**
     * Called for every switch and radio button in the layout, chosen by view id. Each case keeps
     * the field and the preference of the same name in step, and commit() writes to disk before
     * the next line runs. A case redraws the preview only when drawWatchFace exists and reports
     * ready. Most cases also raise isUpdateWidget when everythingSetup is true.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // handle each boolean smartly, to make sure any conflicts/changes are well managed
        switch (buttonView.getId()) {

            case R.id.alwaysAmbient_switch:

                // isAlwaysAmbient and inAmbientMode are written with the same value. The preview
                // then recomputes its ambient colours before drawing once.
                if (isChecked) {
                    isAlwaysAmbient = true;
                    prefEditor.putBoolean("isAlwaysAmbient", isAlwaysAmbient).commit();
                    prefEditor.putBoolean("inAmbientMode", true).commit();

                } else {

                    isAlwaysAmbient = false;
                    prefEditor.putBoolean("isAlwaysAmbient", isAlwaysAmbient).commit();
                    prefEditor.putBoolean("inAmbientMode", false).commit();
                }

                if (drawWatchFace != null && drawWatchFace.isWatchfaceReady()) {

                    drawWatchFace.setAmbientScreenColors();
                    drawWatchFace.onDraw();
                }

                if (everythingSetup) {
                    prefEditor.putBoolean("isUpdateWidget", true).commit();

                }

                break;
            case R.id.interactiveOptions_switch:

                // Only stored: this case neither redraws the preview nor raises isUpdateWidget.
                if (isChecked) {

                    isInteractiveOptionsSwitch = true;
                    prefEditor.putBoolean("isInteractiveOptionsSwitch", isInteractiveOptionsSwitch).commit();

                } else {

                    isInteractiveOptionsSwitch = false;
                    prefEditor.putBoolean("isInteractiveOptionsSwitch", isInteractiveOptionsSwitch).commit();
                }

                break;
            case R.id.animate_switch:

                // The speed spinner and its label follow the switch; the stored speed is kept
                // while animation is off.
                if (isChecked) {
                    isAnimated = true;
                    prefEditor.putBoolean("isAnimated", isAnimated).commit();
                    animationSpeedSpinner.setEnabled(true);
                    animationSpeedTextView.setTextAppearance(getContext(), R.style.PlainText);

                } else {
                    isAnimated = false;
                    prefEditor.putBoolean("isAnimated", isAnimated).commit();

                    animationSpeedSpinner.setEnabled(false);
                    animationSpeedTextView.setTextAppearance(getContext(), R.style.DisabledText);
                }

                break;
            case R.id.smooth_switch:

                // updateTime is written in both states, and updateSeconds is called on a ready
                // preview whether smooth seconds were turned on or off.
                if (isChecked) {
                    isSmoothSwitch = true;
                    prefEditor.putBoolean("isSmoothSwitch", isSmoothSwitch).commit();
                    prefEditor.putInt("updateTime", 30).commit();

                } else {
                    isSmoothSwitch = false;
                    prefEditor.putBoolean("isSmoothSwitch", isSmoothSwitch).commit();
                    prefEditor.putInt("updateTime", 30).commit();

                }

                // whether smooth second hand is on or off, update watchface
                if (drawWatchFace != null && drawWatchFace.isWatchfaceReady()) {
                    drawWatchFace.updateSeconds();
                }

                break;
            case R.id.glow_switch:

                if (isChecked) {
                    isGlowSwitch = true;
                    prefEditor.putBoolean("isGlowSwitch", isGlowSwitch).commit();

                } else {
                    isGlowSwitch = false;
                    prefEditor.putBoolean("isGlowSwitch", isGlowSwitch).commit();

                }

                if (drawWatchFace != null && drawWatchFace.isWatchfaceReady()) {

                    drawWatchFace.onDraw();
                }

                if (everythingSetup) {
                    prefEditor.putBoolean("isUpdateWidget", true).commit();

                }

                break;
            case R.id.screenMode_outline_radioButton:

                // Only a checked radio writes screenMode. When this callback reports an uncheck,
                // nothing is stored, but isUpdateWidget is still raised once everythingSetup is
                // true; the two other mode cases behave the same way.
                if (isChecked) {
                    screenMode = OUTLINE_MODE;
                    prefEditor.putInt("screenMode", screenMode).commit();
                    if (drawWatchFace != null && drawWatchFace.isWatchfaceReady()) {
                        drawWatchFace.setAmbientScreenColors();
                        drawWatchFace.onDraw();
                    }

                }

                if (everythingSetup) {
                    prefEditor.putBoolean("isUpdateWidget", true).commit();
                }

                break;

            case R.id.screenMode_fullColor_radioButton:
                if (isChecked) {
                    screenMode = FULL_COLOR_MODE;
                    prefEditor.putInt("screenMode", screenMode).commit();
                    if (drawWatchFace != null && drawWatchFace.isWatchfaceReady()) {
                        drawWatchFace.setAmbientScreenColors();
                        drawWatchFace.onDraw();
                    }

                }

                if (everythingSetup) {
                    prefEditor.putBoolean("isUpdateWidget", true).commit();
                }
                break;
            case R.id.screenMode_grayscale_radioButton:

                if (isChecked) {
                    screenMode = GRAYSCALE_MODE;
                    prefEditor.putInt("screenMode", screenMode).commit();
                    if (drawWatchFace != null && drawWatchFace.isWatchfaceReady()) {
                        drawWatchFace.setAmbientScreenColors();
                        drawWatchFace.onDraw();
                    }
                }

                if (everythingSetup) {
                    prefEditor.putBoolean("isUpdateWidget", true).commit();
                }
                break;
            case R.id.glow1_switch:

                if (isChecked) {
                    isGlow1Switch = true;
                    prefEditor.putBoolean("isGlow1Switch", isGlow1Switch).commit();

                } else {
                    isGlow1Switch = false;
                    prefEditor.putBoolean("isGlow1Switch", isGlow1Switch).commit();

                }

                if (drawWatchFace != null && drawWatchFace.isWatchfaceReady()) {

                    drawWatchFace.onDraw();
                }

                if (everythingSetup) {
                    prefEditor.putBoolean("isUpdateWidget", true).commit();

                }

                break;
            case R.id.glow2_switch:

                if (isChecked) {
                    isGlow2Switch = true;
                    prefEditor.putBoolean("isGlow2Switch", isGlow2Switch).commit();

                } else {
                    isGlow2Switch = false;
                    prefEditor.putBoolean("isGlow2Switch", isGlow2Switch).commit();

                }

                if (drawWatchFace != null && drawWatchFace.isWatchfaceReady()) {

                    drawWatchFace.onDraw();
                }


                if (everythingSetup) {
                    prefEditor.putBoolean("isUpdateWidget", true).commit();

                }

                break;
            case R.id.background_switch:

                if (isChecked) {
                    isBackgroundSwitch = true;
                    prefEditor.putBoolean("isBackgroundSwitch", isBackgroundSwitch).commit();

                } else {
                    isBackgroundSwitch = false;
                    prefEditor.putBoolean("isBackgroundSwitch", isBackgroundSwitch).commit();

                }

                if (drawWatchFace != null && drawWatchFace.isWatchfaceReady()) {
                    drawWatchFace.onDraw();
                }

                if (everythingSetup) {
                    prefEditor.putBoolean("isUpdateWidget", true).commit();

                }

                break;

            case R.id.background1_switch:

                if (isChecked) {
                    isBackground1Switch = true;
                    prefEditor.putBoolean("isBackground1Switch", isBackground1Switch).commit();

                } else {
                    isBackground1Switch = false;
                    prefEditor.putBoolean("isBackground1Switch", isBackground1Switch).commit();

                }

                if (drawWatchFace != null && drawWatchFace.isWatchfaceReady()) {

                    drawWatchFace.onDraw();
                }

                if (everythingSetup) {
                    prefEditor.putBoolean("isUpdateWidget", true).commit();

                }

                break;
            case R.id.background2_switch:

                if (isChecked) {
                    isBackground2Switch = true;
                    prefEditor.putBoolean("isBackground2Switch", isBackground2Switch).commit();

                } else {
                    isBackground2Switch = false;
                    prefEditor.putBoolean("isBackground2Switch", isBackground2Switch).commit();

                }

                if (drawWatchFace != null && drawWatchFace.isWatchfaceReady()) {

                    drawWatchFace.onDraw();
                }

                if (everythingSetup) {
                    prefEditor.putBoolean("isUpdateWidget", true).commit();

                }

                break;
            case R.id.numbers_switch:

                // The two numeral radios are enabled or greyed together with the switch.
                if (isChecked) {
                    isNumbersSwitch = true;
                    prefEditor.putBoolean("isNumbersSwitch", isNumbersSwitch).commit();
                    numbersRadio.setEnabled(true);
                    numbersRadio.setTextAppearance(getContext(), R.style.PlainText);
                    romanRadio.setEnabled(true);
                    romanRadio.setTextAppearance(getContext(), R.style.PlainText);

                } else {
                    isNumbersSwitch = false;
                    prefEditor.putBoolean("isNumbersSwitch", isNumbersSwitch).commit();
                    numbersRadio.setEnabled(false);
                    numbersRadio.setTextAppearance(getContext(), R.style.DisabledText);
                    romanRadio.setEnabled(false);
                    romanRadio.setTextAppearance(getContext(), R.style.DisabledText);
                }

                if (drawWatchFace != null && drawWatchFace.isWatchfaceReady()) {

                    drawWatchFace.onDraw();
                }

                if (everythingSetup) {
                    prefEditor.putBoolean("isUpdateWidget", true).commit();

                }

                break;
            case R.id.numbers_radioButton:

                // roman_radioButton has no case here, so the numeral style changes only through
                // this button: checked stores numbers (isRomanRadio false), unchecked stores
                // roman.
                if (isChecked) {
                    isRomanRadio = false;
                    prefEditor.putBoolean("isRomanRadio", isRomanRadio).commit();

                } else {
                    isRomanRadio = true;
                    prefEditor.putBoolean("isRomanRadio", isRomanRadio).commit();

                }

                if (drawWatchFace != null && drawWatchFace.isWatchfaceReady()) {

                    // Restarts the refresh loop instead of drawing once, unlike the switch cases
                    // above.
                    drawWatchFace.endWatchRefresh();
                    drawWatchFace.start();
                }

                if (everythingSetup) {
                    prefEditor.putBoolean("isUpdateWidget", true).commit();
                }

                break;
            case R.id.drawComps_switch:

                // Stored and flagged for the widget only; the preview is not redrawn.
                if (isChecked) {
                    isDrawCompsSwitch = true;
                    prefEditor.putBoolean("isDrawCompsSwitch", isDrawCompsSwitch).commit();

                } else {
                    isDrawCompsSwitch = false;
                    prefEditor.putBoolean("isDrawCompsSwitch", isDrawCompsSwitch).commit();

                }

                if (everythingSetup) {
                    prefEditor.putBoolean("isUpdateWidget", true).commit();

                }

                break;
            case R.id.analog_switch:

                // The analog time-zone spinner and its label are enabled or greyed with the
                // switch.
                if (isChecked) {
                    isAnalogSwitch = true;
                    prefEditor.putBoolean("isAnalogSwitch", isAnalogSwitch).commit();

                    analogTimeZoneSpinner.setEnabled(true);
                    analogTimeZoneTextView.setTextAppearance(getContext(), R.style.PlainText);

                } else {
                    isAnalogSwitch = false;
                    prefEditor.putBoolean("isAnalogSwitch", isAnalogSwitch).commit();

                    analogTimeZoneSpinner.setEnabled(false);
                    analogTimeZoneTextView.setTextAppearance(getContext(), R.style.DisabledText);
                }

                if (drawWatchFace != null && drawWatchFace.isWatchfaceReady()) {

                    drawWatchFace.onDraw();
                }

                if (everythingSetup) {
                    prefEditor.putBoolean("isUpdateWidget", true).commit();

                }

                break;
            case R.id.hourlyVibrate_switch:

                // Only stored: no redraw and no isUpdateWidget.
                if (isChecked) {

                    isHourlyVibrateSwitch = true;
                    prefEditor.putBoolean("isHourlyVibrateSwitch", isHourlyVibrateSwitch).commit();


                } else {

                    isHourlyVibrateSwitch = false;
                    prefEditor.putBoolean("isHourlyVibrateSwitch", isHourlyVibrateSwitch).commit();

                }

                break;
            case R.id.peekCard_small_radioButton:

                // peekCard_large_radioButton has no case, so unchecking the small radio is what
                // stores isLargePeek true.
                if (isChecked) {

                    isLargePeek = false;
                    prefEditor.putBoolean("isLargePeek", isLargePeek).commit();


                } else {

                    isLargePeek = true;
                    prefEditor.putBoolean("isLargePeek", isLargePeek).commit();

                }

                break;
            case R.id.weather_switch:

                // Turning weather on clears isThirdPartyCompWeather and then needs
                // ACCESS_FINE_LOCATION. With the permission, turnWeatherOn runs at once. Without
                // it, the rationale dialog or the system request is shown, and isWeatherSwitch is
                // not stored true until onGpsPermissionGranted calls turnWeatherOn.
                if (isChecked) {

                    prefEditor.putBoolean("isThirdPartyCompWeather", false).commit();

                    if (ContextCompat.checkSelfPermission(getActivity(), ACCESS_FINE_LOCATION) == PERMISSION_GRANTED) {

                        turnWeatherOn();


                    } else {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), ACCESS_FINE_LOCATION)) {
                            Log.d("SettingsFragment", "Permission not granted, show rationale dialog");
                            showPermissionRationaleDialog();

                        } else {
                            Log.d("SettingsFragment", "Permission not granted, don't show rationale dialog");

                            requestGpsPermission();

                        }
                    }

                } else {

                    // turnWeatherOff calls weatherSwitch.setChecked(false), which here matches the
                    // switch's current state and so does not run this case again.
                    turnWeatherOff();

                }

                if (everythingSetup) {

                    prefEditor.putBoolean("isUpdateWidget", true).commit();
                }

                break;
            case R.id.date_switch:

                // Turning the date on clears isThirdPartyCompDate; the format spinner and its
                // label follow the switch.
                if (isChecked) {
                    isDateSwitch = true;
                    prefEditor.putBoolean("isDateSwitch", isDateSwitch).commit();

                    prefEditor.putBoolean("isThirdPartyCompDate", false).commit();

                    dateFormatSpinner.setEnabled(true);
                    dateFormatTextView.setTextAppearance(getContext(), R.style.PlainText);

                } else {
                    isDateSwitch = false;
                    prefEditor.putBoolean("isDateSwitch", isDateSwitch).commit();

                    dateFormatSpinner.setEnabled(false);
                    dateFormatTextView.setTextAppearance(getContext(), R.style.DisabledText);
                }

                if (drawWatchFace != null && drawWatchFace.isWatchfaceReady()) {

                    drawWatchFace.onDraw();
                }

                if (everythingSetup) {
                    prefEditor.putBoolean("isUpdateWidget", true).commit();

                }

                break;
            case R.id.armyTime_switch:

                if (isChecked) {
                    isArmyTimeSwitch = true;
                    prefEditor.putBoolean("isArmyTimeSwitch", isArmyTimeSwitch).commit();
                } else {
                    isArmyTimeSwitch = false;
                    prefEditor.putBoolean("isArmyTimeSwitch", isArmyTimeSwitch).commit();

                }

                if (drawWatchFace != null && drawWatchFace.isWatchfaceReady()) {

                    drawWatchFace.onDraw();
                }

                if (everythingSetup) {
                    prefEditor.putBoolean("isUpdateWidget", true).commit();

                }

                break;

            case R.id.digital_switch:

                // Turning the digital clock on clears isThirdPartyCompDigital. setDigitalAction
                // reads isDigitalSwitch, so the field is set before the call; the hourly-vibrate
                // and digital time-zone controls then follow the switch.
                if (isChecked) {
                    isDigitalSwitch = true;
                    prefEditor.putBoolean("isDigitalSwitch", isDigitalSwitch).commit();
                    prefEditor.putBoolean("isThirdPartyCompDigital", false).commit();

                    setDigitalAction();


                    hourlyVibrtateSwitch.setEnabled(true);
                    hourlyVibrtateTextView.setTextAppearance(getContext(), R.style.PlainText);
                    digitalTimeZoneSpinner.setEnabled(true);
                    digitalTimeZoneTextView.setTextAppearance(getContext(), R.style.PlainText);


                } else {
                    isDigitalSwitch = false;
                    prefEditor.putBoolean("isDigitalSwitch", isDigitalSwitch).commit();


                    setDigitalAction();

                    hourlyVibrtateSwitch.setEnabled(false);
                    hourlyVibrtateTextView.setTextAppearance(getContext(), R.style.DisabledText);


                    digitalTimeZoneSpinner.setEnabled(false);
                    digitalTimeZoneTextView.setTextAppearance(getContext(), R.style.DisabledText);
                }

                if (drawWatchFace != null && drawWatchFace.isWatchfaceReady()) {

                    drawWatchFace.onDraw();
                }

                if (everythingSetup) {
                    prefEditor.putBoolean("isUpdateWidget", true).commit();

                }

                break;

            case R.id.step_switch:
                // Turning steps on clears isThirdPartyCompStep. If isFitAccount is not stored
                // true, MainActivity is started with SelectFitAccount, and StepService is asked
                // for steps in either case. Turning steps off only stores the flag.
                if (isChecked) {

                    isStepSwitch = true;
                    prefEditor.putBoolean("isStepSwitch", isStepSwitch).commit();

                    prefEditor.putBoolean("isThirdPartyCompStep", false).commit();

                    if (!sharedPrefs.getBoolean("isFitAccount", false)) {

                        Intent startMainActivityIntent = new Intent(getContext(), MainActivity.class);
                        startMainActivityIntent.setAction("SelectFitAccount");
                        startActivity(startMainActivityIntent);

                    }

                    Intent getStepsIntent = new Intent(getContext(), StepService.class);
                    getStepsIntent.setAction("getSteps");
                    getContext().startService(getStepsIntent);

                } else {
                    isStepSwitch = false;
                    prefEditor.putBoolean("isStepSwitch", isStepSwitch).commit();

                }

                if (drawWatchFace != null && drawWatchFace.isWatchfaceReady()) {
                    drawWatchFace.onDraw();

                }

                if (everythingSetup) {
                    prefEditor.putBoolean("isUpdateWidget", true).commit();

                }
                break;
            case R.id.phone_switch:

                // BatteryService is started with the action Sync when the switch goes on and with
                // an empty action when it goes off; turning it on also writes
                // isThirdPartyCompWatch false.
                if (isChecked) {
                    isPhoneSwitch = true;
                    prefEditor.putBoolean("isPhoneSwitch", isPhoneSwitch).commit();

                    prefEditor.putBoolean("isThirdPartyCompWatch", false).commit();

                    Intent startBatteryServiceIntent = new Intent(getContext(), BatteryService.class);
                    startBatteryServiceIntent.setAction("Sync");

                    getContext().startService(startBatteryServiceIntent);

                } else {
                    isPhoneSwitch = false;
                    prefEditor.putBoolean("isPhoneSwitch", isPhoneSwitch).commit();

                    Intent startBatteryServiceIntent = new Intent(getContext(), BatteryService.class);
                    startBatteryServiceIntent.setAction("");

                    getContext().startService(startBatteryServiceIntent);

                }

                if (drawWatchFace != null && drawWatchFace.isWatchfaceReady()) {
                    drawWatchFace.onDraw();
                }

                if (everythingSetup) {
                    prefEditor.putBoolean("isUpdateWidget", true).commit();

                }
                break;
            case R.id.watch_switch:

                // Turning the watch switch on clears isThirdPartyCompWatch and asks BatteryService
                // to sync; turning it off starts no service.
                if (isChecked) {
                    isWatchSwitch = true;
                    prefEditor.putBoolean("isWatchSwitch", isWatchSwitch).commit();

                    prefEditor.putBoolean("isThirdPartyCompWatch", false).commit();

                    Intent startBatteryServiceIntent = new Intent(getContext(), BatteryService.class);
                    startBatteryServiceIntent.setAction("Sync");
                    getContext().startService(startBatteryServiceIntent);

                } else {
                    isWatchSwitch = false;
                    prefEditor.putBoolean("isWatchSwitch", isWatchSwitch).commit();

                }

                if (drawWatchFace != null && drawWatchFace.isWatchfaceReady()) {
                    drawWatchFace.onDraw();
                }

                if (everythingSetup) {
                    prefEditor.putBoolean("isUpdateWidget", true).commit();

                }

                break;
            case R.id.unreadNotifications_switch:

                // Only stored: no redraw and no isUpdateWidget.
                if (isChecked) {
                    isUnreadNotificationsSwitch = true;
                    prefEditor.putBoolean("isUnreadNotificationsSwitch", isUnreadNotificationsSwitch).commit();
                } else {
                    isUnreadNotificationsSwitch = false;
                    prefEditor.putBoolean("isUnreadNotificationsSwitch", isUnreadNotificationsSwitch).commit();

                }

                break;
            case R.id.celsius_radioButton:

                // Writes both unit flags as opposites. fahrenheit_radioButton has no case, so its
                // change is seen only through this button being unchecked. A ready preview is
                // stopped, given the new unit through setTemp and restarted.
                if (isChecked) {
                    isCelciusRadio = true;
                    isFarenheitRadio = false;
                    prefEditor.putBoolean("isCelciusRadio", isCelciusRadio).commit();
                    prefEditor.putBoolean("isFarenheitRadio", isFarenheitRadio).commit();


                } else {
                    isCelciusRadio = false;
                    isFarenheitRadio = true;
                    prefEditor.putBoolean("isCelciusRadio", isCelciusRadio).commit();
                    prefEditor.putBoolean("isFarenheitRadio", isFarenheitRadio).commit();


                }

                if (drawWatchFace != null && drawWatchFace.isWatchfaceReady()) {

                    drawWatchFace.endWatchRefresh();
                    drawWatchFace.setTemp();
                    drawWatchFace.start();
                }

                if (everythingSetup) {
                    prefEditor.putBoolean("isUpdateWidget", true).commit();

                }

                break;
        }

    }

    /**
     * Set Digital Action
     */
    private void setDigitalAction() {
        // Check if the text view is already initialized, if not, initialize it
        if (digitalActionTextView == null) {
            // Looked up again when the field is still null; if the layout lacks the view, the row
            // is left as it is.
            digitalActionTextView = (TextView) rootview.findViewById(R.id.digital_action_textView);
        }
        // If the textview is initialized, then continue with the logic
        if (digitalActionTextView != null) {
            // If the digital switch is "ON", then enable the spinner and set the plain text appearance
            if (isDigitalSwitch) {
                digitalActionTextView.setTextAppearance(getContext(), R.style.PlainText);
                digitalActionSpinner.setEnabled(true);

                // If the digital switch is "OFF", then disable the spinner and set textColor for disabled/gray
            } else {
                digitalActionTextView.setTextAppearance(getContext(), R.style.DisabledText);
                digitalActionSpinner.setEnabled(false);
            }
        }
    }

    /**
     * Weather on and off
     */
    // Weather ON
    private void turnWeatherOn() {
        // Stores isWeatherSwitch true, asks AlarmService to set the weather alarm and enables the
        // unit radios, the refresh button and the provider spinner. It does not call
        // weatherSwitch.setChecked.
        Log.d("SettingsFragment", "Permission already granted");
        isWeatherSwitch = true;
        prefEditor.putBoolean("isWeatherSwitch", isWeatherSwitch).commit();
        Intent setWeatherAlarmIntent = new Intent(getContext(), AlarmService.class);
        setWeatherAlarmIntent.setAction("SetWeatherAlarm");
        getContext().startService(setWeatherAlarmIntent);
        // Enable the radio buttons and set text appearance to "PlainText"
        celciusRadio.setEnabled(true);
        celciusRadio.setTextAppearance(getContext(), R.style.PlainText);
        farenheitRadio.setEnabled(true);
        farenheitRadio.setTextAppearance(getContext(), R.style.PlainText);
        refreshButton.setEnabled(true);
        weatherSpinner.setEnabled(true);

    }
    // Weather OFF
    private void turnWeatherOff() {
        // Unchecking the switch first brings the UI in line when this runs from a permission
        // dialog. If the switch was on, onCheckedChanged runs with false and calls this method
        // again; that inner setChecked(false) changes nothing, so the recursion stops after one
        // level.
        weatherSwitch.setChecked(false);
        isWeatherSwitch = false;
        prefEditor.putBoolean("isWeatherSwitch", isWeatherSwitch).commit();
        // WeatherService gets Stop, and AlarmService gets CancelWeatherAlarm, the counterpart of
        // the SetWeatherAlarm sent by turnWeatherOn.
        Intent stopWeatherServiceIntent = new Intent(getContext(), WeatherService.class);
        stopWeatherServiceIntent.setAction("Stop");
        getContext().startService(stopWeatherServiceIntent);
        // The hourly refresh that turnWeatherOn scheduled is cancelled too.
        Intent cancelWeatherAlarmIntent = new Intent(getContext(), AlarmService.class);
        cancelWeatherAlarmIntent.setAction("CancelWeatherAlarm");
        getContext().startService(cancelWeatherAlarmIntent);
        // Disable the radio buttons and set text appearance to "DisabledText"
        celciusRadio.setEnabled(false);
        celciusRadio.setTextAppearance(getContext(), R.style.DisabledText);
        farenheitRadio.setEnabled(false);
        farenheitRadio.setTextAppearance(getContext(), R.style.DisabledText);
        refreshButton.setEnabled(false);
        weatherSpinner.setEnabled(false);
    }

    /**
     * Get Permissions for GPS
     */
    // Permision Rationale Dialog
    private void showPermissionRationaleDialog() {
        Log.d("SettingsFragment", "showing permission rationale dialog");
        // The dialog cannot be cancelled, so the user must pick a button: yes goes on to the
        // system request, and no opens the denied dialog, which turns weather off.
        dialog = new AlertDialog.Builder(getActivity())
                .setTitle(getContext().getString(R.string.perm_gps_access))
                .setMessage(getContext().getString(R.string.perm_gps_access_explination))
                .setPositiveButton(getContext().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestGpsPermission();
                    }
                })
                .setNegativeButton(getContext().getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // user declined
                        onGpsPermissionDenied();
                    }
                })
                .setCancelable(false)
                .create();
        dialog.show();
    }

    // Request Permision for GPS
    private void requestGpsPermission() {
        Log.d("SettingsFragment", "Requesting permission");
        // Request code 1. With an Activity as the first argument, the result goes to that
        // activity's onRequestPermissionsResult, not to this fragment. The outcome reaches this
        // fragment only if that activity calls onGpsPermissionGranted or onGpsPermissionDenied.
        ActivityCompat.requestPermissions(
                getActivity(),
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                1);
    }

    /**
     * Turns weather on once the location permission has been granted.
     */
    public void onGpsPermissionGranted() {
        Log.d("SettingsFragment", "Permission granted. Turning weather on.");
        turnWeatherOn();
    }

    public void onGpsPermissionDenied()  {
        Log.d("SettingsFragment", "Permission denied.");
        // Every way out of this dialog turns weather off: OK, cancelling, and the neutral button,
        // which also starts MainActivity with the gotoSettings action.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                turnWeatherOff();
                if(which == DialogInterface.BUTTON_NEUTRAL){
                    Intent gotoSettingsIntent = new Intent(getContext(), MainActivity.class);
                    gotoSettingsIntent.setAction("gotoSettings");
                    startActivity(gotoSettingsIntent);
                }
            }
        };

        dialog = new AlertDialog.Builder(getActivity())
                .setTitle(getContext().getString(R.string.perm_gps_denied))
                .setMessage(getContext().getString(R.string.perm_gps_denied_explination))
                .setPositiveButton(android.R.string.ok, listener)
                .setNeutralButton(getContext().getString(R.string.change), listener)
                .setCancelable(true)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        turnWeatherOff();
                    }
                })
                .create();
        dialog.show();
    }

    /**
     * Makes the same decision as the weather switch case, for callers outside it: granted goes
     * straight to onGpsPermissionGranted; otherwise the rationale dialog or the system request is
     * shown.
     */
    public void checkGpsPermission() {
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            Log.d("SettingsFragment", "Permission already granted");
            onGpsPermissionGranted();
        } else {
            // Show an explanation to the user if needed, otherwise request the permission directly.

            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.ACCESS_FINE_LOCATION)){
                Log.d("SettingsFragment", "Permission not granted, show rationale dialog");
                showPermissionRationaleDialog();
            } else {
                Log.d("SettingsFragment", "Permission not granted, don't show rationale dialog");
                requestGpsPermission();
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        // Each colour button starts MainActivity with an action string that names the picker to
        // show; the other cases refresh weather, start a purchase or sync.
        Intent intent;
        switch (v.getId()){
            case R.id.backgroundColor_imageButton:
                intent = new Intent(getContext(), MainActivity.class);
                intent.setAction("showBackgroundColorPicker");
                startActivity(intent);
                break;
            case R.id.handsColor_imageButton:
                intent = new Intent(getContext(), MainActivity.class);
                intent.setAction("showHandsColorPicker");
                startActivity(intent);
                break;

            case R.id.highlightColor_imageButton:
                intent = new Intent(getContext(), MainActivity.class);
                intent.setAction("showHighlightColorPicker");
                startActivity(intent);
                break;

            case R.id.highlight1Color_imageButton:
                intent = new Intent(getContext(), MainActivity.class);
                intent.setAction("showHighlight1ColorPicker");
                startActivity(intent);
                break;

            case R.id.highlight2Color_imageButton:
                intent = new Intent(getContext(), MainActivity.class);
                intent.setAction("showHighlight2ColorPicker");
                startActivity(intent);
                break;

            case R.id.background1Color_imageButton:
                intent = new Intent(getContext(), MainActivity.class);
                intent.setAction("showBackground1ColorPicker");
                startActivity(intent);
                break;

            case R.id.background2Color_imageButton:
                intent = new Intent(getContext(), MainActivity.class);
                intent.setAction("showBackground2ColorPicker");
                startActivity(intent);
                break;

            case R.id.glowColor_imageButton:
                intent = new Intent(getContext(), MainActivity.class);
                intent.setAction("showGlowColorPicker");
                startActivity(intent);
                break;

            case R.id.glow1Color_imageButton:
                intent = new Intent(getContext(), MainActivity.class);
                intent.setAction("showGlow1ColorPicker");
                startActivity(intent);
                break;

            case R.id.glow2Color_imageButton:
                intent = new Intent(getContext(), MainActivity.class);
                intent.setAction("showGlow2ColorPicker");
                startActivity(intent);
                break;


            case R.id.text1Color_imageButton:
                intent = new Intent(getContext(), MainActivity.class);
                intent.setAction("showText1ColorPicker");
                startActivity(intent);
                break;

            case R.id.text2Color_imageButton:
                intent = new Intent(getContext(), MainActivity.class);
                intent.setAction("showText2ColorPicker");
                startActivity(intent);
                break;

            case R.id.textColor_imageButton:
                intent = new Intent(getContext(), MainActivity.class);
                intent.setAction("showTextColorPicker");
                startActivity(intent);
                break;

            case R.id.hoursColor_imageButton:
                intent = new Intent(getContext(), MainActivity.class);
                intent.setAction("showHoursColorPicker");
                startActivity(intent);
                break;

            case R.id.minutesColor_imageButton:
                intent = new Intent(getContext(), MainActivity.class);
                intent.setAction("showMinutesColorPicker");
                startActivity(intent);
                break;

            case R.id.secondsColor_imageButton:
                intent = new Intent(getContext(), MainActivity.class);
                intent.setAction("showSecondsColorPicker");
                startActivity(intent);
                break;

            case R.id.numbersColor_imageButton:
                intent = new Intent(getContext(), MainActivity.class);
                intent.setAction("showNumberColorPicker");
                startActivity(intent);
                break;

            case R.id.ambientOutlineColor_imageButton:
                intent = new Intent(getContext(), MainActivity.class);
                intent.setAction("showAmbientColorPicker");
                startActivity(intent);
                break;

            // Asks WeatherService for new data; this button is enabled only while weather is on.
            case R.id.refresh_button:
                Intent refreshWeatherIntent = new Intent(getContext(), WeatherService.class);
                refreshWeatherIntent.setAction("Refresh");
                getContext().startService(refreshWeatherIntent);
                break;

            // The purchase is handled by MainActivity through the purchasePremium action.
            case R.id.unlock_button:
                Log.d("SettingsFragment","Unlock Premium");
                intent = new Intent(getContext(), MainActivity.class);
                intent.setAction("purchasePremium");
                startActivity(intent);
                break;

            case R.id.sync_button:
                Log.d("SettingsFragment", "Sending Data");
                syncData();
                break;
        }
    }

    /**
     * Builds the full settings message: id, type and connection flag, phone battery and weather
     * values when those features are on, the free settings, and for premium users the premium
     * flags, colours, background selection and third-party complication flags. Most booleans go as
     * the strings true or false; the connection and complication flags are real booleans.
     * setColors re-reads the colours first, so a colour changed in a picker is sent even if this
     * fragment's fields were stale.
     */
    public void syncData() {
        // Message id and type
        PutDataMapRequest putDataMapReq = PutDataMapRequest.create("/watch_face_config").setUrgent();
        // Pre-incremented so every sync carries a new id, also across fragment instances. The Data
        // Layer only reports a data item to listeners when its content changes, so the changing
        // id makes an unchanged set of settings still arrive as a new change.
        putDataMapReq.getDataMap().putInt("id", ++messageIncrement);
        putDataMapReq.getDataMap().putInt("type", 0);

        putDataMapReq.getDataMap().putBoolean("connectedToPhone", true);

        // Add Complication data
        if (sharedPrefs.getBoolean("isPhoneSwitch", false)) {
            // Phone battery and weather come from values stored elsewhere in the app; -% and -1
            // (with temperature 0) are sent when nothing has been stored yet.
            Log.d("SettingsFragment", "syncData() Phone Battery: " + sharedPrefs.getString("phoneBattery", "-%"));
            putDataMapReq.getDataMap().putString("phoneBattery", sharedPrefs.getString("phoneBattery", "-%"));

        }
        if (sharedPrefs.getBoolean("isWeatherSwitch", false)) {
            Log.d("SettingsFragment", "syncData() weatherCondition: " + sharedPrefs.getInt("weatherCondition", -1));
            putDataMapReq.getDataMap().putInt("weatherCondition", sharedPrefs.getInt("weatherCondition", -1));

            Log.d("SettingsFragment", "syncData() currentTemp: " + sharedPrefs.getInt("currentTemp", 0));
            putDataMapReq.getDataMap().putInt("currentTemp", sharedPrefs.getInt("currentTemp", 0));
        }


        // Add regular data
        putDataMapReq.getDataMap().putString("isArmyTimeSwitch", String.valueOf(isArmyTimeSwitch));
        putDataMapReq.getDataMap().putString("isHourlyVibrateSwitch", String.valueOf(isHourlyVibrateSwitch));
        putDataMapReq.getDataMap().putString("digitalTimeZoneSelectedId", digitalTimeZoneSelectedId);
        putDataMapReq.getDataMap().putInt("touchDigitalAction", touchDigitalAction);
        putDataMapReq.getDataMap().putString("isDateSwitch", String.valueOf(isDateSwitch));
        putDataMapReq.getDataMap().putInt("dateFormat", dateFormat);
        putDataMapReq.getDataMap().putInt("screenMode", screenMode);
        putDataMapReq.getDataMap().putInt("awakeTime", awakeTime);
        putDataMapReq.getDataMap().putString("isSmoothSwitch", String.valueOf(isSmoothSwitch));
        putDataMapReq.getDataMap().putString("isDigitalSwitch", String.valueOf(isDigitalSwitch));

        // Add premium data if pro version
        if(isPremium) {
            // Add a premium flag
            putDataMapReq.getDataMap().putString("isPremiumVersion", "true");
            //Set Colors
            setColors();
            // setColors has just refreshed the colour fields from preferences; the flags come from
            // the fields that onCheckedChanged keeps in step.
            putDataMapReq.getDataMap().putString("isInteractiveOptionsSwitch", String.valueOf(isInteractiveOptionsSwitch));
            putDataMapReq.getDataMap().putString("isUnreadNotificationsSwitch", String.valueOf(isUnreadNotificationsSwitch));
            putDataMapReq.getDataMap().putString("isLargePeek", String.valueOf(isLargePeek));
            putDataMapReq.getDataMap().putString("isDrawCompsSwitch", String.valueOf(isDrawCompsSwitch));
            putDataMapReq.getDataMap().putString("isWatchSwitch", String.valueOf(isWatchSwitch));
            putDataMapReq.getDataMap().putString("isPhoneSwitch", String.valueOf(isPhoneSwitch));
            putDataMapReq.getDataMap().putString("isStepSwitch", String.valueOf(isStepSwitch));
            putDataMapReq.getDataMap().putString("isWeatherSwitch", String.valueOf(isWeatherSwitch));
            putDataMapReq.getDataMap().putString("isCelciusRadio", String.valueOf(isCelciusRadio));
            putDataMapReq.getDataMap().putString("isAlwaysAmbient", String.valueOf(isAlwaysAmbient));
            putDataMapReq.getDataMap().putString("isBackground2Switch", String.valueOf(isBackground2Switch));
            putDataMapReq.getDataMap().putString("isGlowSwitch", String.valueOf(isGlowSwitch));
            putDataMapReq.getDataMap().putString("isAnimated", String.valueOf(isAnimated));
            putDataMapReq.getDataMap().putInt("animationSpeed", animationSpeed);
            putDataMapReq.getDataMap().putInt("rotateDegree", rotateDegree);
            putDataMapReq.getDataMap().putInt("backgroundImageSelection", sharedPrefs.getInt("backgroundImageSelection", 1));
            putDataMapReq.getDataMap().putInt("backgroundColorPicker", backgroundColorPicker);
            putDataMapReq.getDataMap().putInt("background2ColorPicker", background2ColorPicker);
            putDataMapReq.getDataMap().putInt("highlight1ColorPicker", highlight1ColorPicker);
            putDataMapReq.getDataMap().putInt("highlight2ColorPicker", highlight2ColorPicker);
            putDataMapReq.getDataMap().putInt("secondsColorPicker", secondsColorPicker);
            putDataMapReq.getDataMap().putInt("minutesColorPicker", minutesColorPicker);
            putDataMapReq.getDataMap().putInt("hoursColorPicker", hoursColorPicker);
            putDataMapReq.getDataMap().putInt("textColorPicker", textColorPicker);
            putDataMapReq.getDataMap().putInt("ambientColorPicker", ambientColorPicker);
            // The third-party complication flags are read straight from preferences; the switch
            // cases above clear them when the matching built-in feature is turned on.
            putDataMapReq.getDataMap().putBoolean("isThirdPartyCompDigital", sharedPrefs.getBoolean("isThirdPartyCompDigital", false));
            putDataMapReq.getDataMap().putBoolean("isThirdPartyCompDate", sharedPrefs.getBoolean("isThirdPartyCompDate", false));
            putDataMapReq.getDataMap().putBoolean("isThirdPartyCompWatch", sharedPrefs.getBoolean("isThirdPartyCompWatch", false));
            putDataMapReq.getDataMap().putBoolean("isThirdPartyCompPhone", sharedPrefs.getBoolean("isThirdPartyCompPhone", false));
            putDataMapReq.getDataMap().putBoolean("isThirdPartyCompWeather", sharedPrefs.getBoolean("isThirdPartyCompWeather", false));
            putDataMapReq.getDataMap().putBoolean("isThirdPartyCompStep", sharedPrefs.getBoolean("isThirdPartyCompStep", false));
        }

        PutDataRequest request = putDataMapReq.asPutDataRequest().setUrgent();
        sendData(request);
        // The analytics event records the awake time that was sent.
        MyApplication.getInstance().trackEvent("Button", "Sync", "awakeTime: " + String.valueOf(awakeTime));
    }

    /**
     * Sends a reduced message on the same path: id, type, connection flag, phone battery and
     * weather when enabled, and the premium flag. It carries none of the settings keys that
     * syncData adds.
     */
    public void syncSettings() {

        // Every message uses /watch_face_config, and a put to the same path replaces the earlier
        // data item, so the watch sees the keys of whichever message was put last.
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
            putDataMapReq.getDataMap().putString("phoneBattery", sharedPrefs.getString("phoneBattery", "-%"));
        }

        // check to see if sending weather data if so then add to data map request
        if (sharedPrefs.getBoolean("isWeatherSwitch", false)) {

            Log.d("SettingsFragment", "syncData() weatherCondition: " + sharedPrefs.getInt("weatherCondition", -1));
            putDataMapReq.getDataMap().putInt("weatherCondition", sharedPrefs.getInt("weatherCondition", -1));
            Log.d("SettingsFragment", "syncData() currentTemp: " + sharedPrefs.getInt("currentTemp", 0));
            putDataMapReq.getDataMap().putInt("currentTemp", sharedPrefs.getInt("currentTemp", 0));
        }

        if (isPremium) {
            putDataMapReq.getDataMap().putString("isPremiumVersion", "true");
        }
        PutDataRequest request = putDataMapReq.asPutDataRequest().setUrgent();
        sendData(request);
    }

    /**
     * Sends the lines of the theme file, each a name followed by nine colours, as a string list
     * under themeFile with a new id. It is called after a save or a delete, with the file re-read
     * from disk.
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

    /**
     * Saves the id counter first, so it persists even when nothing is sent. A disconnected client
     * is asked to connect, and onConnected then puts the stored request. With googleApiClient
     * null, the request is only stored.
     */
    public void sendData(PutDataRequest request) {
        requestToSend = request;
        prefEditor.putInt("messageIncrement", messageIncrement).commit();

        if (googleApiClient != null && !googleApiClient.isConnected()){
            Log.d("SettingsFragment", "NOT ready to send request because connection not set");
            googleApiClient.connect();
        } else if (googleApiClient != null) {
            // Still connected from an earlier send (it closes 2 s after), so no onConnected comes:
            // put the request now.
            onConnected(null);
        }
        Log.d("SettingsFragment", "ready to send request " + request.getAsset("id"));
    }

    /**
     * These getters return the bound views as they are, which is null before setupVariables runs.
     */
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

    /**
     * Null until setupVariables creates a preview.
     */
    public DrawWatchFace getDrawWatchFace() {
        Log.d("SettingsFragment", "getDrawWatchFace()");
        return drawWatchFace;
    }

    /**
     * Tints the button. When the button is not bound yet, no colour is applied here and
     * MainActivity.reloadFragments() is called instead.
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

    @Override
    public void onConnected(Bundle bundle) {
        Log.d("SettingsFragment", "onConnected");
        // if connected with data ready to send then send it
        PendingResult<DataApi.DataItemResult> pendingResult = Wearable.DataApi.putDataItem(googleApiClient, this.requestToSend);
        pendingResult.setResultCallback(new ResultCallback<DataApi.DataItemResult>() {
            @Override
            public void onResult(DataApi.DataItemResult dataItemResult) {
                Log.d("SettingsFragment", "sent : "+ dataItemResult.getStatus() + "  " + dataItemResult.hashCode());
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
     * The ripple uses the seconds colour and the background tint uses the minutes colour; a null
     * FAB is skipped.
     */
    public void setFabColors() {
        if (syncButton != null) {
            syncButton.setRippleColor(secondsColorPicker);
            syncButton.setBackgroundTintList(ColorStateList.valueOf(minutesColorPicker));
        }
    }

    /**
     * Reads zone ids from the timezones XML resource: after the root start tag, each child element
     * gives its first attribute as an id, and its text is read and discarded. The ids are sorted
     * alphabetically and the localised default label is put at index 0, so spinner position 0
     * means the default zone. Parse and read errors are logged, and the ids read so far are still
     * sorted and used.
     */
    private void loadTimesZones() {
        timeZoneArrayList = new ArrayList<String>();
        try {
            XmlResourceParser xrp = getResources().getXml(R.xml.timezones);
            // skip to the first element
            while (xrp.next() != XmlResourceParser.START_TAG)
                continue;
            xrp.next();
            while (xrp.getEventType() != XmlPullParser.END_TAG) {
                while (xrp.getEventType() != XmlPullParser.START_TAG) {
                    if (xrp.getEventType() == XmlPullParser.END_DOCUMENT) {
                        return;
                    }
                    xrp.next();
                }

                String id = xrp.getAttributeValue(0);
                // nextText leaves the parser on this element's end tag, so the loop below stops at
                // once and next() steps past it.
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
        Collections.sort(timeZoneArrayList);
        timeZoneArrayList.add(0, getString(R.string.default_time_zone));
    }

    /**
     * Loads the nine colours that themes and syncData use, each falling back to its resource
     * colour, then refreshes the image strip's adapter when it exists. Resources.getColor needs an
     * attached fragment.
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

        if (imageBackgroundImageAdapter != null) {
            imageBackgroundImageAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Writes one theme line. A user theme re-reads the colours from preferences and is appended to
     * the file. The default theme keeps the colours the caller placed in the fields and goes
     * first: before the existing lines when the file exists, or as its only line otherwise, after
     * which defaultSaved is stored.
     */
    private void saveColors(String colorsThemeName) {
        Log.d("SettingsFragment", "saveColors: " + colorsThemeName);
        setupThemeFiles();

        if (!colorsThemeName.equals(getContext().getString(R.string.default_color_theme))) {
            setColors();

        }
        // Ten comma-separated fields: the name, then nine signed ARGB ints, e.g. Night,-16777216,…
        // where -16777216 is opaque black. A name that contains a comma gives more than ten
        // fields, which loadColors treats as the default theme.
        String colorString = colorsThemeName + "," + backgroundColorPicker + "," + background2ColorPicker
                + "," + highlight1ColorPicker + "," + highlight2ColorPicker + "," + secondsColorPicker
                + "," + minutesColorPicker + "," + hoursColorPicker
                + "," + textColorPicker + "," + ambientColorPicker;

        Log.d("SettingsFragment", "colorString; " + colorString);

        try {
            if (!colorsThemeName.equals(getContext().getString(R.string.default_color_theme))) {
                Log.d("SettingsFragment", "Save Color Theme: " + colorsThemeName);
                FileWriter writer = new FileWriter(colorThemes, true);
                writer.append(colorString + "\n");
                writer.flush();
                writer.close();
            } else {

                // check to see if theme file has any other themes then don't overwrite
                if (colorThemes.exists()) {

                    ArrayList<String> themesArrayList = new ArrayList<String>();
                    BufferedReader br = new BufferedReader(new FileReader(colorThemes));

                    themesArrayList.add(colorString);

                    String line;
                    while ((line = br.readLine()) != null) {
                        themesArrayList.add(line);
                    }
                    br.close();
                    writeColorThemes(themesArrayList);
                    Log.d("SettingsFragment", "Save Default Color Theme: " + colorsThemeName);
                } else {
                    FileWriter writer = new FileWriter(colorThemes, true);

                    writer.append(colorString + "\n");
                    writer.flush();
                    writer.close();
                    Log.d("SettingsFragment", "Save Default Color Theme: " + colorsThemeName);
                }

                prefEditor.putBoolean("defaultSaved", true).commit();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Points colorThemes at a .thm file named after the first part of the preference-file name,
     * Faceify.thm, inside a folder under the external storage root, and creates the folder when it
     * is missing.
     */
    private void setupThemeFiles() {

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
     * Asks for a theme name, then saves the current colours under it and sends the updated theme
     * file to the watch.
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

        // Setting the positive button's listener after show() replaces the dialog's own handler,
        // which would dismiss the dialog on any click. With this listener, an empty name only
        // shows a toast and the dialog stays open.
        Button theButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        theButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
     * Returns the file's lines in order, one theme per line. A missing or unreadable file is
     * logged and gives an empty list, which loadColors reports as having no themes.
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
            br.close();

        } catch (IOException e) {
            e.printStackTrace();
            Log.d("SettingsFragment", "error reading the file");
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("SettingsFragment", "Error");
        }

        return themesArrayList;
    }
    /**
     * Canvas preview renderer. It stays null unless setupVariables creates it. The uses in
     * preferenceListener that don't check for null rely on its NullPointerException catch.
     */
    private DrawWatchFace drawWatchFace = null;

    // Premium Packs
    private boolean isPremium = false;

    /**
     * Displays a dialog to the user to let them pick a color theme from a list
     * or delete color themes.
     */
    private void loadColors() {
        Log.d("SettingsFragment", "loadColors()");

        // The delete path removes entries from this list and rewrites the file from it.
        final ArrayList<String> themesArrayList = getThemesFile();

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
                            // A line with exactly ten fields is applied as name plus nine colours
                            // in file order; any other field count applies the resource defaults.
                            // Integer.parseInt reads the signed decimal form that saveColors
                            // writes.
                            String[] themeFields = colorThemeAdapter.getItem(position).split(",");

                            if(themeFields != null) {
                                if (themeFields.length == 10) {
                                    // Selections Menu Option Selected
                                    changeColorTheme(Integer.parseInt(themeFields[1]), Integer.parseInt(themeFields[2]),
                                            Integer.parseInt(themeFields[3]), Integer.parseInt(themeFields[4]),
                                            Integer.parseInt(themeFields[5]), Integer.parseInt(themeFields[6]),
                                            Integer.parseInt(themeFields[7]), Integer.parseInt(themeFields[8]),
                                            Integer.parseInt(themeFields[9]));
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
                                                // position is the list index of the long-pressed
                                                // row. After removal, the file is rewritten from the
                                                // shortened list and read back for syncTheme, so the
                                                // watch gets exactly what is on disk.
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
                            // Returning false for the first row leaves the long press unhandled.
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
     * Overwrites the whole file with one line per entry, each ending in a newline; an empty list
     * leaves an empty file.
     */
    private void writeColorThemes(ArrayList<String> colorThemesArrayList) {
        setupThemeFiles();
        FileWriter writer = null;

        try {
            writer = new FileWriter(colorThemes);
            for (String themeLine : colorThemesArrayList) {
                writer.append(themeLine + "\n");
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
        colorThemeIntent.setAction("changeTheme");
        startActivity(colorThemeIntent);

        // Reset Watchface Model
        if (drawWatchFace != null && drawWatchFace.isWatchfaceReady()) {
            // Stop the watchface refresh loop
            drawWatchFace.endWatchRefresh();

            drawWatchFace.setAmbientScreenColors();

            drawWatchFace.onDraw(); // Draw once

            // Restart
            drawWatchFace.start();
        }
    }

    private void saveDefaultColorTheme() {
        ArrayList<String> themesArrayList = getThemesFile();

        // Delete the Default Color Theme
        if(themesArrayList.size() >= 1 && themesArrayList.get(0).startsWith(
                getContext().getString(R.string.default_color_theme) + ",")) {
            // Index 0 holds the default theme once it has been saved. It is dropped here and
            // written back through saveColors below; a user theme saved first stays.
            themesArrayList.remove(0);
        }

        writeColorThemes(themesArrayList);

        // Save Default Colors
        Log.d("SettingsFragment", "Save Default Color Theme");
        // The user's colours, loaded by setColors in setupBooleans, are kept here and put back
        // after the default is written.
        int backgroundColorPickerTemp = backgroundColorPicker;
        int background2ColorPickerTemp = background2ColorPicker;
        int highlight1ColorPickerTemp = highlight1ColorPicker;
        int highlight2ColorPickerTemp = highlight2ColorPicker;
        int secondsColorPickerTemp = secondsColorPicker;
        int minutesColorPickerTemp = minutesColorPicker;
        int hoursColorPickerTemp = hoursColorPicker;
        int textColorPickerTemp = textColorPicker;
        int ambientColorPickerTemp = ambientColorPicker;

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
     *
     * Sets whether the main activity has the premium version or not
     * @param isPremium True if the premium version, false otherwise
     */
    public void setPremiumVersion(boolean isPremium) {
        // Only changes isPremium; the rows are not re-enabled until setPremiumOptions runs again.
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
        // Both methods synchronize on this fragment. Java monitors are reentrant, so the nested
        // call does not block.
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
        // Builds a message with a new id and an empty backgroundImage string. It then loads
        // background_image.jpg from an images folder under external storage, scales both sides by
        // scale and adds it as a PNG asset keyed by the file name. If the file is missing or
        // cannot be decoded, decodeFile returns null and the asset is null too.
        Log.d("SettingsFragment","sendBackgroundImageToWatch()");

        // Create data map object
        PutDataMapRequest putDataMapReq = PutDataMapRequest.create("/watch_face_config").setUrgent();

        // Pass the message unique id
        putDataMapReq.getDataMap().putInt("id", ++messageIncrement);

        // Pass the message type, 0 = background
        putDataMapReq.getDataMap().putInt("type", 0);

        // Clear the background image entry
        putDataMapReq.getDataMap().putString("backgroundImage", "");

        // Example: a 1000 by 800 image becomes 480 by 384, since 1000 × 0.48012003 = 480.12 and
        // 800 × 0.48012003 = 384.096, each truncated.
        float scale = .48012003f;

        // Scale the background image
        File imagePath = new File(Environment.getExternalStorageDirectory().getAbsolutePath(),
                "PelteRa/WatchFaces/images");

        File backgroundImage = new File(imagePath, "background_image.jpg");
        Asset asset = null;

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
        // The quality 100 has no effect for PNG, which is lossless, and the whole compressed image
        // is held in memory before the Asset is made.
        Asset asset = null;
        if(bitmap != null) {
            final ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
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
        // Sizes are truncated by the int cast, and filter true asks for bilinear filtering while
        // scaling.
        if(bitmapToScale == null) {
            return null;
        }

        int width = (int)(bitmapToScale.getWidth() * scale);
        int height = (int)(bitmapToScale.getHeight() * scale);

        // Create the scaled bitmap
        return Bitmap.createScaledBitmap(bitmapToScale, width, height, true);
    }

    @Override
    public void onPause() {
        Log.d("SettingsFragment","onPause()");

        prefEditor.putBoolean("drawWatchFaceReady", false).commit();

        super.onPause();
    }

    @Override
    public void onResume() {
        Log.d("SettingsFragment","onResume()");

        MyApplication.getInstance().trackScreenView("SettingsFragment");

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

        prefEditor.putBoolean("drawWatchFaceReady", false).commit();

        //Google Api Client
        if(googleApiClient != null && googleApiClient.isConnected()){
            googleApiClient.disconnect();
        }

        if (drawWatchFace != null) {
            drawWatchFace.endWatchRefresh();
        }

        prefEditor.putBoolean("drawWatchfaceSetup", false).commit();
        sharedPrefs.unregisterOnSharedPreferenceChangeListener(preferenceListener);

        super.onDestroy();
    }

    /**
     * A one-method callback carrying whether weather should be displayed; nothing in this class
     * implements or calls it.
     */
    public interface WeatherAlarm {
        void onWeatherAlarm(boolean displayWeather);
    }
}
