package com.peltera.watchface.faceify.fragments;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import com.peltera.watchface.faceify.MyApplication;
import com.peltera.watchface.faceify.R;
import com.peltera.watchface.faceify.activities.MainActivity;
import com.peltera.watchface.faceify.services.AlarmService;
import com.peltera.watchface.faceify.services.WeatherService;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;

/**
 * Settings screen: digital action and weather toggling, GPS permission flow, click routing
 * to the picker screens, and syncing settings to the watch.
 */
public class SettingsFragment extends Fragment implements
        CompoundButton.OnCheckedChangeListener, View.OnClickListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Static, so every instance of this fragment shares the same preferences and editor.
     */
    private static SharedPreferences sharedPrefs;
    private static SharedPreferences.Editor prefEditor;
    private boolean isPremium;
    /**
     * Counts syncs from this fragment instance; see syncData.
     */
    private int messageIncrement = 0;
    private View rootview;

    // Digital Action Spinner
    private Spinner digitalActionSpinner;
    private boolean isDigitalSwitch;
    private TextView digitalActionTextView;
    private int touchDigitalAction;

    // Army Time Switch
    private boolean isArmyTimeSwitch;

    // Hourly Vibrate Switch
    private boolean isHourlyVibrateSwitch;

    // Date Switch
    private boolean isDateSwitch;

    // Smooth Switch
    private boolean isSmoothSwitch;

    // Interactive Background
    private boolean isInteractiveOptionsSwitch;

    // Unread Notifications
    private boolean isUnreadNotificationsSwitch;

    // Large Peek
    private boolean isLargePeek;

    // Always Ambient
    private boolean isAlwaysAmbient;

    // Draw Complications
    private boolean isDrawCompsSwitch;
    private boolean isWatchSwitch;
    private boolean isPhoneSwitch;
    private boolean isStepSwitch;
    private boolean isWeatherSwitch;

    // Weather Spinner
    private Spinner weatherSpinner;
    private Switch weatherSwitch;
    private RadioButton celciusRadio;
    private RadioButton farenheitRadio;
    private Button refreshButton;
    private boolean isCelciusRadio;
    private AlertDialog dialog;

    // Background Color Picker
    private int backgroundColorPicker;
    private int background2ColorPicker;
    private int highlight1ColorPicker;
    private int highlight2ColorPicker;
    private boolean isBackground2Switch;
    private boolean isGlowSwitch;

    // Date Color Picker
    private int textColorPicker;

    // Complication Color Picker
    private int hoursColorPicker;
    private int minutesColorPicker;
    private int secondsColorPicker;
    private int ambientColorPicker;

    //Awake Time;
    private int awakeTime;

    // Animations
    private boolean isAnimated;
    private int animationSpeed;
    private int rotateDegree;

    //ScreenMode
    private int screenMode;

    //DateFormat
    private int dateFormat;

    // DigitalTime Timezones
    private String digitalTimeZoneSelectedId;

    /**
     * Set Digital Action
     */
    private void setDigitalAction() {
        // Check if the text view is already initialized, if not, initialize it
        if (digitalActionTextView == null) {
            // Looked up lazily, so rootview must already be set on the first call. If the view is
            // not found, nothing is changed.
            digitalActionTextView = (TextView) rootview.findViewById(R.id.digital_action_textView);
        }
        // If the textview is initialized, then continue with the logic
        if (digitalActionTextView != null) {
            // If the digital switch is "ON", then enable the spinner and set the plain text appearance
            if (isDigitalSwitch) {
                digitalActionTextView.setTextAppearance(getContext(), R.style.PlainText);
                // digitalActionSpinner is not null-checked, so it must be set before this runs.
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
        Log.d("SettingsFragment", "Permission already granted");
        isWeatherSwitch = true;
        // commit() writes synchronously, so the new value is stored before the alarm service is
        // started.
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
        // Unchecks the switch here because this is also reached without the user touching it, from
        // the permission-denied dialog.
        weatherSwitch.setChecked(false);
        isWeatherSwitch = false;
        // commit() writes synchronously, so the off state is stored before the stop request
        // reaches the weather service.
        prefEditor.putBoolean("isWeatherSwitch", isWeatherSwitch).commit();
        Intent stopWeatherServiceIntent = new Intent(getContext(), WeatherService.class);
        stopWeatherServiceIntent.setAction("Stop");
        getContext().startService(stopWeatherServiceIntent);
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
        // Because the request goes through the activity, the result arrives in the activity's
        // onRequestPermissionsResult, not in this fragment. Request code 1 is what identifies this
        // request there, and the outcome has to be passed on to onGpsPermissionGranted or
        // onGpsPermissionDenied from there.
        ActivityCompat.requestPermissions(
                getActivity(),
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                1);
    }

    public void onGpsPermissionGranted() {
        Log.d("SettingsFragment", "Permission granted. Turning weather on.");
        turnWeatherOn();
    }

    public void onGpsPermissionDenied()  {
        Log.d("SettingsFragment", "Permission denied.");
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Both the OK and the "change" buttons turn weather off. The neutral one also
                // sends MainActivity the "gotoSettings" action.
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

    public void checkGpsPermission() {
        // An already granted permission skips both dialogs and turns weather on at once.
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
        Intent intent;
        // The action string is the only thing telling MainActivity which picker to open, so each
        // one has to match what MainActivity checks. Ids not listed here are ignored.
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

            case R.id.refresh_button:
                // Refresh goes straight to WeatherService rather than through MainActivity.
                Intent refreshWeatherIntent = new Intent(getContext(), WeatherService.class);
                refreshWeatherIntent.setAction("Refresh");
                getContext().startService(refreshWeatherIntent);
                break;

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

    public void syncData() {
        // Message id and type
        PutDataMapRequest putDataMapReq = PutDataMapRequest.create("/watch_face_config").setUrgent();
        // Pre-incremented so every sync carries a new id, starting at 1 for each new fragment
        // instance. The Data Layer only reports a data item to listeners when its content changes,
        // so the changing id makes an unchanged set of settings still arrive as a new change.
        putDataMapReq.getDataMap().putInt("id", ++messageIncrement);
        putDataMapReq.getDataMap().putInt("type", 0);

        putDataMapReq.getDataMap().putBoolean("connectedToPhone", true);

        // Add Complication data
        if (sharedPrefs.getBoolean("isPhoneSwitch", false)) {
            Log.d("SettingsFragment", "syncData() Phone Battery: " + sharedPrefs.getString("phoneBattery", "-%"));
            putDataMapReq.getDataMap().putString("phoneBattery", sharedPrefs.getString("phoneBattery", "-%"));

        }
        if (sharedPrefs.getBoolean("isWeatherSwitch", false)) {
            Log.d("SettingsFragment", "syncData() weatherCondition: " + sharedPrefs.getInt("weatherCondition", -1));
            putDataMapReq.getDataMap().putInt("weatherCondition", sharedPrefs.getInt("weatherCondition", -1));

            Log.d("SettingsFragment", "syncData() currentTemp: " + sharedPrefs.getInt("currentTemp", 0));
            // A missing temperature goes out as 0, the same as a real reading of 0. A missing
            // condition goes out as -1 and a missing battery level as "-%".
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
            // Defaults to 1 when no background image has been stored.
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
            putDataMapReq.getDataMap().putBoolean("isThirdPartyCompDigital", sharedPrefs.getBoolean("isThirdPartyCompDigital", false));
            putDataMapReq.getDataMap().putBoolean("isThirdPartyCompDate", sharedPrefs.getBoolean("isThirdPartyCompDate", false));
            putDataMapReq.getDataMap().putBoolean("isThirdPartyCompWatch", sharedPrefs.getBoolean("isThirdPartyCompWatch", false));
            putDataMapReq.getDataMap().putBoolean("isThirdPartyCompPhone", sharedPrefs.getBoolean("isThirdPartyCompPhone", false));
            putDataMapReq.getDataMap().putBoolean("isThirdPartyCompWeather", sharedPrefs.getBoolean("isThirdPartyCompWeather", false));
            putDataMapReq.getDataMap().putBoolean("isThirdPartyCompStep", sharedPrefs.getBoolean("isThirdPartyCompStep", false));
        }

        // Urgency is set on both the map request and the converted request that is actually sent.
        PutDataRequest request = putDataMapReq.asPutDataRequest().setUrgent();
        sendData(request);
        // Recorded on every sync, after sendData returns.
        MyApplication.getInstance().trackEvent("Button", "Sync", "awakeTime: " + String.valueOf(awakeTime));
    }
}
