package com.peltera.watchface.faceify.fragments;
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

/**
 * Settings screen of the watch face; holds its views, colour pickers, preferences and state flags.
 */
public class SettingsFragment extends Fragment implements CompoundButton.OnCheckedChangeListener,
        View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Blank final, so it gets its value once per instance in the constructor rather than being a
     * shared constant.
     */
    private final String TAG;

    //Main UI Layout
    private RelativeLayout saleRelativeLayout;
    /**
     * Click listeners registered as the fragment all arrive in one onClick, so each view is told
     * apart by the View argument.
     */
    private Button refreshButton;
    private View rootview;
    private ViewGroup container;
    private LayoutInflater inflater;
    private Fab syncButton;

    private RadioButton outlineRadio;
    private RadioButton fullColorRadio;
    private RadioButton grayscaleRadio;
    private int screenMode;
    /**
     * Blank finals must be assigned exactly once in every constructor, or the class does not
     * compile. They are not compile-time constants, so they cannot be used as switch case labels.
     */
    private final int OUTLINE_MODE;
    private final int FULL_COLOR_MODE;
    private final int GRAYSCALE_MODE;


    //Related to general preferences weather and date formats
    private RadioGroup tempRadioGroup;
    private RadioButton celciusRadio;
    private RadioButton farenheitRadio;
    /**
     * These are two independent booleans. Nothing in their declaration ties one to the other, so
     * both can hold the same value.
     */
    private boolean isCelciusRadio;
    private boolean isFarenheitRadio;
    private Spinner dateFormatSpinner;
    private int dateFormat;
    private RadioGroup numbersRadioGroup;
    private RadioButton numbersRadio;
    private RadioButton romanRadio;
    private boolean isRomanRadio;
    private String[] dateFormatArray;
    private boolean isAbrev;
    private Spinner animationSpeedSpinner;
    private String[] animationSpeedArray;
    private int animationSpeed;
    private TwoWayViewAdapter imageBackgroundImageAdapter;
    private Spinner weatherSpinner;
    private String[] weatherProviderArray;
    private AlertDialog dialog;
    /**
     * Starts false until assigned.
     */
    private boolean isYahooWeather;
    private boolean isLargePeek;
    private LinearLayout peekCardRadioGroupLayout;
    private RadioGroup peekCardRadioGroup;
    private RadioButton peekCardSmallRadio;
    private RadioButton peekCardLargeRadio;
    private LinearLayout ratingLayout;
    private RatingBar ratingBar;
    private TextView selectedRatingDesc;
    private TextView rateAppDescTextView;
    private String[] ratingDesc;
    private ArrayList<String[]> showRatingsArrayList;
    private int messageIncrement;
    private Spinner analogTimeZoneSpinner;
    private ArrayList<String> timeZoneArrayList;
    private Spinner digitalTimeZoneSpinner;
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
     * These are blank finals too. They need one assignment per constructor and cannot be switch
     * case labels.
     */
    private final int DIGITAL_STOPWATCH;
    private final int DIGITAL_TIMER;
    private final int DIGITAL_ALARM;
    private int touchDigitalAction;

    //Related to awake properties
    private String[] awakeTimeArray;
    private Spinner awakeTimeSpinner;
    private int rotateDegree;
    private TextView awakeTimeTextView;
    private SeekBar rotateSeekBar;
    private int awakeTime;
    /**
     * All five are blank finals declared together, and each must be assigned in every constructor.
     */
    private final int FIVE_SECONDS, SEVEN_SECONDS, TEN_SECONDS,
            FIFTEEN_SECONDS, TWENTY_SECONDS;

    //Google API
    private GoogleApiClient googleApiClient;
    /**
     * The fragment is its own ConnectionCallbacks and OnConnectionFailedListener. Connect, suspend
     * and failure results for this client all land in this class.
     */
    private PutDataRequest requestToSend;
    /**
     * A Runnable posted to this Handler stays queued until it runs or is removed with
     * removeCallbacks.
     */
    private Handler mHandlerDisconnect;
    private Runnable mTaskDisconnect;

    //Premium version
    private boolean premiumVersion;

    //Theme Variables
    private File colorThemes;
    private File themesFilePath;

    //Booleans used to set switches
    private boolean isPremium, isWeatherSwitch, isUnreadNotificationsSwitch, isDateSwitch,
            isArmyTimeSwitch, isNumbersSwitch, isAnalogSwitch, isDigitalSwitch, isGlowSwitch,
            isBackgroundSwitch, isGlow1Switch, isGlow2Switch, isBackground1Switch,
            isBackground2Switch, isStepSwitch, isPhoneSwitch, isWatchSwitch, isDrawCompsSwitch,
            isAlwaysAmbient, isInteractiveOptionsSwitch, isHourlyVibrateSwitch,
            isAnimated, isSmoothSwitch;

    //Preference Manager variables
    private static SharedPreferences sharedPrefs;
    /**
     * Static, so one preferences handle and editor are shared by every instance of this fragment.
     * Whichever instance assigns them last wins for all, and they stay reachable after the
     * fragment is gone.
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
    /**
     * The fragment itself implements OnCheckedChangeListener. Every switch that registers it
     * reports to the single onCheckedChanged, which must tell them apart by the button it is
     * passed.
     */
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

    private DrawWatchFace drawWatchFace;
    private WatchFace featureWatchFace;

    /**
     * Every picker value starts at 0 until assigned.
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
    private ImageView canvasImageView, arrowLeftBackgroundImageView, arrowRightBackgroundImageView;
    private LinearLayout peekCardTextLayout;

    //Flags for which settings are shown
    private boolean theme_display;

    /**
     * Each flag starts false until assigned, so any setting whose flag is never set keeps false.
     */
    private boolean basicTitle_display, premiumTitle_display, unreadNotifications_display, armyTime_display,
            numbersType_display, backgroundSwitch_display, background1Switch_display, background2Switch_display,
            backgroundColor_display, background1Color_display, background2Color_display,
            analogClock_display, digitalClock_display, glowSwitch_display, glow1Switch_display, glow2Switch_display,
            glowColor_display, glow1Color_display, glow2Color_display, clockNumbers_display,
            alwaysAmbient_display, drawComps_display, ambientMode_display, interactiveOptions_display,
            peekCards_display, smoothSecondHand_display, date_display, animate_display;

    private boolean textColor_display, highlightColor_display, highlight1Color_display,
            highlight2Color_display, ambientColor_display, numbersColor_display, text1Color_display,
            text2Color_display, clockHandsColor_display, secondsColor_display, minutesColor_display,
            hoursColor_display, phoneBattery_display, watchBattery_display, stepCounter_display,
            weather_display, awakeTime_display;

    //Name of the shared preferences file
    private final String SHARED_PREF_NAME;

    /**
     * SharedPreferences keeps its change listeners only through weak references. Once registered,
     * the listener keeps firing only while this field still points to it.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;
    /**
     * Instance booleans start false, so this reads false until code sets it.
     */
    private boolean everythingSetup;
}
