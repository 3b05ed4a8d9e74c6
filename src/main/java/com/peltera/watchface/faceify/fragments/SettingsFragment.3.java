package com.peltera.watchface.faceify.fragments;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import com.peltera.watchface.faceify.MyApplication;
import com.peltera.watchface.faceify.R;
import com.peltera.watchface.faceify.activities.MainActivity;
import com.peltera.watchface.faceify.activities.PreviewDialog;
import com.peltera.watchface.faceify.adapters.TwoWayViewAdapter;
import com.peltera.watchface.faceify.data.PreviewImage;
import com.peltera.watchface.faceify.utils.DateFormatter;
import com.peltera.watchface.faceify.utils.Fab;
import com.peltera.watchface.faceify.utils.HapticListner;
import com.peltera.watchface.faceify.utils.RatingSwitch;
import com.peltera.watchface.faceify.watchface.DrawWatchFace;
import com.google.android.gms.common.api.GoogleApiClient;
import java.lang.reflect.Field;
import java.util.ArrayList;

import org.lucasr.twowayview.TwoWayView;

/**
 * Settings screen for the watch face. The fragment itself is the check-change, click and Google
 * API connection listener for its views. Each change is committed to shared preferences
 * immediately, and the canvas preview is refreshed when a DrawWatchFace is present.
 */
public class SettingsFragment extends Fragment implements CompoundButton.OnCheckedChangeListener, View.OnClickListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
{
    /**
     * Canvas preview renderer. It stays null unless setupVariables creates it, and every use in
     * this method checks for null first.
     */
    private DrawWatchFace drawWatchFace;

    /**
     * Static, so every instance of this fragment shares one preferences object and one editor.
     */
    private static SharedPreferences sharedPrefs;
    private static SharedPreferences.Editor prefEditor;

    private TextView basicTitle;

    // Watchface Layout
    private LinearLayout alwaysAmbientSwitchLayout;
    private Switch alwaysAmbientSwitch;
    private TextView alwaysAmbientTextView;

    private LinearLayout analogSwitchLayout;
    private Switch analogSwitch;

    // Time Settings Layout
    private LinearLayout armyTimeSwitchLayout;
    private Switch armyTimeSwitch;

    private LinearLayout digitalSwitchLayout;
    private Switch digitalSwitch;

    private LinearLayout digitalActionLayout;
    private String[] digitalActionArray;
    private Spinner digitalActionSpinner;
    private TextView digitalActionTextView;

    private LinearLayout dateSwitchLayout;
    private Switch dateSwitch;

    private LinearLayout animateSwitchLayout;
    private Switch animateSwitch;

    // Background Layout
    private LinearLayout backgroundSwitchLayout;
    private Switch backgroundSwitch;

    private LinearLayout background1SwitchLayout;
    private Switch background1Switch;

    private LinearLayout background2SwitchLayout;
    private Switch background2Switch;

    private LinearLayout glowSwitchLayout;
    private Switch glowSwitch;

    private LinearLayout glow1SwitchLayout;
    private Switch glow1Switch;

    private LinearLayout glow2SwitchLayout;
    private Switch glow2Switch;

    // Color Layout
    private LinearLayout backgroundColorLayout;
    private LinearLayout background1ColorLayout;
    private LinearLayout background2ColorLayout;
    private LinearLayout highlightColorLayout;
    private LinearLayout highlight1ColorLayout;
    private LinearLayout highlight2ColorLayout;
    private LinearLayout glowColorLayout;
    private LinearLayout glow1ColorLayout;
    private LinearLayout glow2ColorLayout;
    private LinearLayout ambientColorLayout;
    private LinearLayout clockHandsColorLayout;

    // Texts
    private TextView backgroundColorTextView;
    private ImageButton backgroundColorImageButton;
    private int backgroundColorPicker;

    private TextView background1ColorTextView;
    private ImageButton background1ColorImageButton;
    private int background1ColorPicker;

    private TextView background2ColorTextView;
    private ImageButton background2ColorImageButton;
    private int background2ColorPicker;

    private ImageButton highlightColorImageButton;
    private int highlightColorPicker;

    private TextView highlight1ColorTextView;
    private ImageButton highlight1ColorImageButton;
    private int highlight1ColorPicker;

    private TextView highlight2ColorTextView;
    private ImageButton highlight2ColorImageButton;
    private int highlight2ColorPicker;

    private TextView glowColorTextView;
    private ImageButton glowColorImageButton;
    private int glowColorPicker;

    private TextView glow1ColorTextView;
    private ImageButton glow1ColorImageButton;
    private int glow1ColorPicker;

    private TextView glow2ColorTextView;
    private ImageButton glow2ColorImageButton;
    private int glow2ColorPicker;

    private LinearLayout ambientModeTextLayout;
    private LinearLayout ambientModeRadioGroupLayout;
    private TextView ambientModeTextView;
    private RadioGroup ambientModeRadioGroup;
    private RadioButton grayscaleRadio;
    private RadioButton fullColorRadio;

    private LinearLayout drawCompsSwitchLayout;
    private Switch drawCompsSwitch;
    private TextView drawCompsTextView;

    private TextView awakeTimeTextView;
    /**
     * Milliseconds: one of 5000, 7000, 10000, 15000 or 20000.
     */
    private int awakeTime;
    private Spinner awakeTimeSpinner;

    private ImageButton ambientColorImageButton;
    private int ambientColorPicker;
    private TextView ambientColorTextView;

    private TextView clockHandsColorTextView;
    private ImageButton clockHandsColorImageButton;
    private int handsColorPicker;

    private Spinner digitalTimeZoneSpinner;
    private TextView digitalTimeZoneTextView;
    /**
     * Spinner position; 0 means the default zone.
     */
    private int digitalTimeZoneSelected;
    private LinearLayout analogTimeZoneLayout;
    private Spinner analogTimeZoneSpinner;
    private TextView analogTimeZoneTextView;
    private int analogTimeZoneSelected;

    private TextView dateTextView;

    private String[] dateFormatArray;
    private TextView dateFormatTextView;
    private Spinner dateFormatSpinner;
    /**
     * One-based code: the date spinner position plus one.
     */
    private int dateFormat;

    // Weather
    private RadioButton celciusRadio;
    private RadioButton farenheitRadio;

    private TextView animateTextView;

    /**
     * Either the literal "default" or an entry of timeZoneArrayList.
     */
    private String digitalTimeZoneSelectedId;
    private String analogTimeZoneSelectedId;

    private ImageView arrowLeftBackgroundImageView;
    private ImageView arrowRightBackgroundImageView;

    private TwoWayView backgroundImageTwoWayView;

    private ImageView canvasImageView;

    private LinearLayout animationSpeedLayout;
    private TextView animationSpeedTextView;
    private Spinner animationSpeedSpinner;
    /**
     * One of 1, 3, 5, 10 or 15, chosen by spinner position.
     */
    private int animationSpeed;

    private TextView backgroundTextView;
    private TextView background1TextView;
    private TextView background2TextView;

    private TextView glowTextView;
    private TextView glow1TextView;
    private TextView glow2TextView;

    /**
     * Binds every settings view from rootview, applies the *_display visibility flags, attaches
     * listeners and seeds the color buttons from stored preferences. Once per stored flag, it also
     * builds the preview watch face. rootview must already be inflated, and sharedPrefs and
     * prefEditor assigned, before this is called.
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
        armyTimeSwitch = null;
        armyTimeSwitch = (Switch)rootview.findViewById(R.id.armyTime_switch);
        armyTimeSwitch.setOnCheckedChangeListener(this);
        armyTimeSwitch.setHapticFeedbackEnabled(true);
        armyTimeSwitch.setOnTouchListener(new HapticListner());

        analogSwitchLayout = (LinearLayout)rootview.findViewById(R.id.analog_linearLayout);
        setVisibility(analogSwitchLayout,analogClock_display);

        // This row is shown exactly when the analog switch row is hidden.
        analogTimeZoneLayout = (LinearLayout)rootview.findViewById(R.id.analogTimeZone_linearLayout);
        setVisibility(analogTimeZoneLayout,!analogClock_display);

        analogSwitch = null;
        analogSwitch = (Switch)rootview.findViewById(R.id.analog_switch);
        analogSwitch.setOnCheckedChangeListener(this);
        analogSwitch.setHapticFeedbackEnabled(true);
        analogSwitch.setOnTouchListener(new HapticListner());

        hourlyVibrtateSwitch = null;
        hourlyVibrtateSwitch = (Switch)rootview.findViewById(R.id.hourlyVibrate_switch);
        hourlyVibrtateSwitch.setOnCheckedChangeListener(this);
        hourlyVibrtateSwitch.setHapticFeedbackEnabled(true);
        hourlyVibrtateSwitch.setOnTouchListener(new HapticListner());

        hourlyVibrtateTextView = (TextView)rootview.findViewById(R.id.hourlyVibrate_textView);

        // Analog Time Zone Spinner
        analogTimeZoneSpinner = (Spinner) rootview.findViewById(R.id.analog_timezone_spinner);

        // Reaches into the Spinner's private mPopup field to cap the dropdown height. setHeight
        // takes raw pixels, so 500 is not scaled for screen density. Any failure is swallowed and
        // the spinner keeps its default popup height: the field may be absent, it may hold a popup
        // type other than ListPopupWindow, access may be refused, or a class may be missing.
        try
        {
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
        // loadTimesZones fills timeZoneArrayList. Both the analog adapter here and the digital
        // adapter further down use that one list instance, so this call must run before either
        // adapter is built.
        loadTimesZones();
        ArrayAdapter<String> analogTimeZoneAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, timeZoneArrayList);
        analogTimeZoneAdapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
        analogTimeZoneSpinner.setAdapter(analogTimeZoneAdapter);
        analogTimeZoneSpinner.setHapticFeedbackEnabled(true);
        analogTimeZoneSpinner.setOnTouchListener(new HapticListner());
        analogTimeZoneSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            // A Spinner also reports its initial selection once it is laid out, so this handler
            // (and every spinner handler below) runs and commits without any user input.
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                Log.d("SettingsFragment", "Analog Time Zone Position: " + position + ", ID: " + timeZoneArrayList.get(position));
                // The index and the zone id are stored under separate keys, and both are rewritten
                // on every selection.
                prefEditor.putInt("analogTimeZoneSelected", position).commit();
                analogTimeZoneSelected = position;

                // Position 0 is the default time zone
                if (position == 0)
                {
                    // The literal "default" is stored instead of the list entry. Anything reading
                    // analogTimeZoneSelectedId must treat that string as "no explicit zone".
                    analogTimeZoneSelectedId = "default";
                    prefEditor.putString("analogTimeZoneSelectedId", analogTimeZoneSelectedId).commit();
                }
                else
                {
                    analogTimeZoneSelectedId = timeZoneArrayList.get(position);
                    prefEditor.putString("analogTimeZoneSelectedId", analogTimeZoneSelectedId).commit();
                }

                // drawWatchFace is assigned only at the end of setupVariables, and only when
                // drawWatchFaceReady was false, so it can be null here. The refresh is stopped
                // before setTimeZones and started again afterwards, so the zones are never swapped
                // while the preview loop runs.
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

        // Same popup height cap as for the analog time zone spinner. Any failure leaves the
        // default height.
        try
        {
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
                prefEditor.putInt("digitalTimeZoneSelected", position).commit();
                digitalTimeZoneSelected = position;

                // Position 0 is the default time zone
                if (position == 0)
                {
                    // As for the analog zone, position 0 stores the literal "default" rather than
                    // the list entry.
                    digitalTimeZoneSelectedId = "default";
                    prefEditor.putString("digitalTimeZoneSelectedId", digitalTimeZoneSelectedId).commit();
                }
                else
                {
                    digitalTimeZoneSelectedId = timeZoneArrayList.get(position);
                    prefEditor.putString("digitalTimeZoneSelectedId", digitalTimeZoneSelectedId).commit();
                }

                // Same stop, reload and restart sequence as the analog zone handler.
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

                // Positions 0 and 1 map to themselves. Every later position collapses to 2, so any
                // extra entries in digital_action_array behave as the third action.
                if (position == 0)
                {
                    touchDigitalAction = 0;
                    prefEditor.putInt("touchDigitalAction", touchDigitalAction).commit();
                }
                else if (position == 1)
                {
                    touchDigitalAction = 1;
                    prefEditor.putInt("touchDigitalAction", touchDigitalAction).commit();
                }
                else
                {
                    touchDigitalAction = 2;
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

        // The formatter is used here only for its list of format labels. Their order must match
        // the dateFormat codes stored below, which are the spinner position plus one.
        DateFormatter dateFormatter = new DateFormatter(1,1,isAbrev);
        dateFormatArray = dateFormatter.getDateFormats();
        dateFormatTextView = (TextView)rootview.findViewById(R.id.dateFormat_textView);
        ArrayAdapter<String> dateFormatAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, dateFormatArray);
        dateFormatAdapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
        dateFormatSpinner = (Spinner)rootview.findViewById(R.id.dateFormat_spinner);

        // Same popup height cap as for the time zone spinners. It is applied before the adapter is
        // set, and any failure leaves the default height.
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
                // The stored code is one-based: the first entry (position 0) is saved as 1, the
                // third as 3.
                dateFormat = position + 1;
                prefEditor.putInt("dateFormat", dateFormat).commit();
                // Also raises isUpdateWidget whenever the date format is chosen. Nothing in this
                // fragment clears that flag.
                prefEditor.putBoolean("isUpdateWidget", true).commit();

                if (drawWatchFace != null && drawWatchFace.isWatchfaceReady())
                {
                    // Only the date strings are rebuilt. Unlike the time zone handlers, the
                    // refresh is not stopped and restarted.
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

        // This is the only view in this method whose lookup is null-checked. Every other id must
        // exist in the layout, or setup throws.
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
                // okToGetSpeed is cleared before animationSpeed is written and set again
                // afterwards, each with a synchronous commit. A reader that checks the flag first
                // therefore never sees it true while the speed is being replaced.
                prefEditor.putBoolean("okToGetSpeed", false).commit();

                // Position to speed: 0 gives 1, 1 gives 3, 2 gives 5, 3 gives 10, 4 gives 15. Any
                // other position falls back to 5, the same as position 2. animationSpeedArray must
                // list its labels in this order.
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

        // The same layout is looked up and its visibility set twice. The second call wins, so
        // numbersType_display alone decides whether this row shows.
        numbersRadioGroupLayout = (LinearLayout)rootview.findViewById(R.id.numbersType_linearLayout);
        setVisibility(numbersRadioGroupLayout,clockNumbers_display);
        numbersRadioGroupLayout = (LinearLayout)rootview.findViewById(R.id.numbersType_linearLayout);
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
        // The default 345 appears here and again for the seek bar below. Both must change
        // together, or the label and the bar disagree until the first save.
        rotateTextView.setText(getString(R.string.rotate)+" (" +sharedPrefs.getInt("rotateDegree",345)+")");

        rotateSeekBar = (SeekBar) rootview.findViewById(R.id.rotate_seekBar);
        rotateSeekBar.setHapticFeedbackEnabled(true);
        rotateSeekBar.setOnTouchListener(new HapticListner());

        // The range is 0 to 360 inclusive. setMax comes before setProgress because a SeekBar
        // starts with a maximum of 100, and the stored degree (345 by default) would be clamped to
        // 100 if the order were swapped.
        rotateSeekBar.setMax(360);
        rotateSeekBar.setProgress(sharedPrefs.getInt("rotateDegree",345));

        // This listener is attached after setProgress, so restoring the stored degree does not
        // write it back. fromUser is ignored: every change, from the user or from code, is
        // committed at once. That means one synchronous preference write per step while dragging.
        rotateSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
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

                // awakeTime is in milliseconds. Positions 0 to 4 give 5000, 7000, 10000, 15000 and
                // 20000; anything else falls back to 5000. awakeTimeArray must list its labels in
                // that order.
                if (position == 0)
                {
                    awakeTime = 5000;
                    prefEditor.putInt("awakeTime", awakeTime).commit();
                }
                else if (position == 1)
                {
                    awakeTime = 7000;
                    prefEditor.putInt("awakeTime", awakeTime).commit();
                }
                else if (position == 2)
                {
                    awakeTime = 10000;
                    prefEditor.putInt("awakeTime", awakeTime).commit();
                }
                else if (position == 3)
                {
                    awakeTime = 15000;
                    prefEditor.putInt("awakeTime", awakeTime).commit();
                }
                else if (position == 4)
                {
                    awakeTime = 20000;
                    prefEditor.putInt("awakeTime", awakeTime).commit();
                }
                else
                {
                    awakeTime = 5000;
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
        // The stored color wins. The field value is used only when the key has never been written.
        // The same pattern seeds every color button below.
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
        // The preference key clockHandsColorPicker differs from the field name handsColorPicker.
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
        // set two lines up. The fragment's onClick never sees this button.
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
        // As with the load button, this listener replaces the fragment's onClick for the save
        // button.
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
                // Only the first provider entry sets isYahooWeather; every other position clears
                // it. weather_array must keep that provider first.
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

        // The floating button is owned by MainActivity and fetched through its static getter, so
        // the activity must have created it before this runs. Short clicks go to this fragment's
        // onClick; long clicks go to the listener below.
        syncButton = (Fab)MainActivity.getFab();
        syncButton.setOnClickListener(this);
        setFabColors();
        syncButton.setHapticFeedbackEnabled(true);
        syncButton.setOnTouchListener(new HapticListner());
        syncButton.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                // A missing key counts as inactive, so the first long press activates.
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

                // Returning true consumes the long press, so no click is delivered after it.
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

        // The RatingSwitch instance is not kept; it is created only for its callback.
        new RatingSwitch("Faceify", new RatingSwitch.ShowFeedbackListener()
        {
            @Override
            public void gotShowRating(boolean showRating)
            {
                // The rating row stays visible only when showRating is true and no rating has been
                // left yet. ratingLeft is set by the four and five star branches below.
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
        // The rating prompt is assembled from three string resources with the app name in the
        // middle.
        rateAppDescTextView.setText(getResources().getString(R.string.how_enjoying) + " " + getResources().getString(R.string.app_name) + "? " + getResources().getString(R.string.feedback_important));
        ratingBar = (RatingBar)rootview.findViewById(R.id.ratingBar);
        ratingBar.setRating(sharedPrefs.getFloat("rating",0));
        ratingBar.setActivated(true);
        ratingBar.setHapticFeedbackEnabled(true);

        // An OnTouchListener runs before the RatingBar's own touch handling, so getRating() here
        // still returns the value from before this event. The caption catches up on the next move
        // or up event. Returning false lets the bar go on to process the touch and change the
        // rating.
        ratingBar.setOnTouchListener(new View.OnTouchListener()
        {
            public boolean onTouch(View v, MotionEvent event)
            {
                // Only exact whole-star values get a caption; 0 or a fractional rating clears it.
                // ratingDesc needs at least five entries, indexed by stars minus one.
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

        // This listener is attached after the stored rating is restored above, so restoring it
        // does not fire this listener. fromUser is not checked, so any later setRating call made
        // in code fires it just like a tap.
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener()
        {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser)
            {
                // The rating is stored before branching, so every change is kept, including one to
                // three stars.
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

                    // ratingLeft is committed before leaving for the store, so the rating row is
                    // hidden the next time the RatingSwitch callback runs.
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

        // Both arrows start hidden. The posted check below decides the right arrow, and every
        // scroll-state change updates both.
        arrowLeftBackgroundImageView = (ImageView)rootview.findViewById(R.id.backgroundImageArrowLeft_imageView);
        arrowLeftBackgroundImageView.setVisibility(View.GONE);
        arrowRightBackgroundImageView = (ImageView)rootview.findViewById(R.id.backgroundImageArrowRight_imageView);
        arrowRightBackgroundImageView.setVisibility(View.GONE);

        TypedArray imagesBackgroundImageArray = getResources().obtainTypedArray(R.array.images_background);
        ArrayList<PreviewImage> backgroundImageImagesArrayList = new ArrayList<PreviewImage>();
        loadPreviews(imagesBackgroundImageArray, backgroundImageImagesArrayList);
        imageBackgroundImageAdapter = new TwoWayViewAdapter(getContext(), backgroundImageImagesArrayList, this);

        backgroundImageTwoWayView = (TwoWayView)rootview.findViewById(R.id.backgroundImage_TwoWayView);
        backgroundImageTwoWayView.setAdapter(imageBackgroundImageAdapter);

        // Posting defers the arrow check to a later pass of the UI thread's message queue, after
        // the list has been laid out. Run directly here, the list would not be measured yet.
        // setArrowsForScroll must therefore return a Runnable.
        backgroundImageTwoWayView.post(setArrowsForScroll(backgroundImageTwoWayView, arrowRightBackgroundImageView));

        backgroundImageTwoWayView.setOnScrollListener(new TwoWayView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(TwoWayView view, int scrollState)
            {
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
        canvasImageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // previewActive is committed before the dialog is created and shown.
                prefEditor.putBoolean("previewActive", true).commit();
                new PreviewDialog(getContext(), R.style.DarkPickerDialogTheme).show();
            }
        });

        // Create the watchface to show in the canvas
        if (!sharedPrefs.getBoolean("drawWatchFaceReady", false))
        {
            // Constructed only when drawWatchFaceReady is false. Otherwise drawWatchFace keeps its
            // current value, which is null on a new fragment instance, and every preview update in
            // the listeners above is skipped.
            drawWatchFace = new DrawWatchFace(
                    getContext(),
                    canvasImageView,
                    false,
                    300);

            drawWatchFace.createWatch();

            // The flag is set only after createWatch returns, so if construction throws it stays
            // false. Because it lives in preferences, it outlives this fragment and skips creation
            // on later calls.
            prefEditor.putBoolean("drawWatchFaceReady", true).commit();
        }
    }
}
