package com.peltera.watchface.faceify.fragments;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import com.peltera.watchface.faceify.R;
import com.peltera.watchface.faceify.activities.MainActivity;
import com.peltera.watchface.faceify.services.BatteryService;
import com.peltera.watchface.faceify.services.StepService;
import com.peltera.watchface.faceify.watchface.DrawWatchFace;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Fragment for controlling all the settings. This fragment has a lot of functionality
 * The main thing to note is that there are a lot of Shared Prefs to handle all the settings
 * This also handles requesting any permissions required for a specific setting and handles turning setting on
 * and off accordingly.
 */
public class SettingsFragment extends Fragment implements CompoundButton.OnCheckedChangeListener, View.OnClickListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Static, so every instance of this fragment shares one preference file and one editor. Both
     * must be assigned before any check change arrives, or every case fails on the first put.
     */
    private static SharedPreferences sharedPrefs;
    private static SharedPreferences.Editor prefEditor;

    private RadioButton romanRadio, numbersRadio;

    private Switch hourlyVibrtateSwitch;

    private boolean isAnimated, isAlwaysAmbient, isBackgroundSwitch, isBackground1Switch,
            isBackground2Switch, isGlowSwitch, isGlow1Switch, isGlow2Switch, isNumbersSwitch, isArmyTimeSwitch,
            isDrawCompsSwitch, isDateSwitch, isSmoothSwitch, isDigitalSwitch, isAnalogSwitch,
            isStepSwitch, isCelciusRadio,
            isFarenheitRadio, isRomanRadio, isUnreadNotificationsSwitch, isInteractiveOptionsSwitch, isLargePeek,
            isPhoneSwitch, isWatchSwitch, isHourlyVibrateSwitch;

    private Spinner animationSpeedSpinner, dateFormatSpinner, digitalTimeZoneSpinner, analogTimeZoneSpinner;

    private TextView animationSpeedTextView, dateFormatTextView, digitalTimeZoneTextView, analogTimeZoneTextView,
            hourlyVibrtateTextView;

    /**
     * Set only from the three screen-mode radio buttons: 0 outline, 1 full color, 2 grayscale.
     */
    private int screenMode;

    private DrawWatchFace drawWatchFace;

    /**
     * While false, check changes are still saved, but isUpdateWidget is not raised.
     */
    private boolean everythingSetup = false;

    /**
     * Called for every switch and radio button in the layout, chosen by view id. Each case keeps
     * the field and the preference of the same name in step, and commit() writes to disk before
     * the next line runs. A case then redraws the preview only when drawWatchFace exists and
     * reports ready, otherwise only the preference changes. When everythingSetup is true it also
     * raises isUpdateWidget.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // handle each boolean smartly, to make sure any conflicts/changes are well managed
        switch (buttonView.getId()) {

            case R.id.alwaysAmbient_switch:

                if (isChecked) {
                    isAlwaysAmbient = true;
                    prefEditor.putBoolean("isAlwaysAmbient", isAlwaysAmbient).commit();
                    // inAmbientMode is forced to match isAlwaysAmbient in both branches.
                    prefEditor.putBoolean("inAmbientMode", true).commit();

                } else {

                    isAlwaysAmbient = false;
                    prefEditor.putBoolean("isAlwaysAmbient", isAlwaysAmbient).commit();
                    prefEditor.putBoolean("inAmbientMode", false).commit();
                }

                if (drawWatchFace != null && drawWatchFace.isWatchfaceReady()) {

                    // Ambient colors are recomputed before onDraw so the redraw follows the new
                    // setting.
                    drawWatchFace.setAmbientScreenColors();
                    drawWatchFace.onDraw();
                }

                // Only changes made after setup raise the widget flag; earlier ones are saved
                // without it.
                if (everythingSetup) {
                    prefEditor.putBoolean("isUpdateWidget", true).commit();

                }

                break;
            case R.id.interactiveOptions_switch:

                // Only saved; no redraw and no widget flag.
                if (isChecked) {

                    isInteractiveOptionsSwitch = true;
                    prefEditor.putBoolean("isInteractiveOptionsSwitch", isInteractiveOptionsSwitch).commit();

                } else {

                    isInteractiveOptionsSwitch = false;
                    prefEditor.putBoolean("isInteractiveOptionsSwitch", isInteractiveOptionsSwitch).commit();
                }

                break;
            case R.id.animate_switch:

                if (isChecked) {
                    isAnimated = true;
                    prefEditor.putBoolean("isAnimated", isAnimated).commit();
                    // The animation speed spinner and its label are enabled only while animation
                    // is on.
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

                if (isChecked) {
                    isSmoothSwitch = true;
                    prefEditor.putBoolean("isSmoothSwitch", isSmoothSwitch).commit();
                    // Both branches store the same updateTime of 30.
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

                // Only the radio that becomes checked writes screenMode. The callback for the one
                // being unchecked skips this, so the stored mode is not overwritten by it.
                if (isChecked) {
                    screenMode = 0;
                    prefEditor.putInt("screenMode", screenMode).commit();
                    if (drawWatchFace != null && drawWatchFace.isWatchfaceReady()) {
                        drawWatchFace.setAmbientScreenColors();
                        drawWatchFace.onDraw();
                    }

                }

                // Unlike the mode itself, the widget flag is raised for both the checked and the
                // unchecked radio. One switch between two modes sets it twice.
                if (everythingSetup) {
                    prefEditor.putBoolean("isUpdateWidget", true).commit();
                }

                break;

            case R.id.screenMode_fullColor_radioButton:
                if (isChecked) {
                    screenMode = 1;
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
                    screenMode = 2;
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

                if (isChecked) {
                    isNumbersSwitch = true;
                    prefEditor.putBoolean("isNumbersSwitch", isNumbersSwitch).commit();
                    // The numbers and roman radios are enabled only while numbers are shown.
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

                // Only the numbers radio is handled, and isRomanRadio is kept as its inverse.
                // Unchecking numbers stores roman as true, so numbers and roman are never both
                // stored true.
                if (isChecked) {
                    isRomanRadio = false;
                    prefEditor.putBoolean("isRomanRadio", isRomanRadio).commit();

                } else {
                    isRomanRadio = true;
                    prefEditor.putBoolean("isRomanRadio", isRomanRadio).commit();

                }

                if (drawWatchFace != null && drawWatchFace.isWatchfaceReady()) {

                    // The refresh is stopped and started again rather than just redrawn.
                    drawWatchFace.endWatchRefresh();
                    drawWatchFace.start();
                }

                if (everythingSetup) {
                    prefEditor.putBoolean("isUpdateWidget", true).commit();
                }

                break;
            case R.id.drawComps_switch:

                if (isChecked) {
                    isDrawCompsSwitch = true;
                    prefEditor.putBoolean("isDrawCompsSwitch", isDrawCompsSwitch).commit();

                } else {
                    isDrawCompsSwitch = false;
                    prefEditor.putBoolean("isDrawCompsSwitch", isDrawCompsSwitch).commit();

                }

                // No preview redraw here; only the widget flag is raised.
                if (everythingSetup) {
                    prefEditor.putBoolean("isUpdateWidget", true).commit();

                }

                break;
            case R.id.analog_switch:

                if (isChecked) {
                    isAnalogSwitch = true;
                    prefEditor.putBoolean("isAnalogSwitch", isAnalogSwitch).commit();

                    // The analog time zone spinner follows the analog switch.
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

                // Only saved; no redraw and no widget flag.
                if (isChecked) {

                    isHourlyVibrateSwitch = true;
                    prefEditor.putBoolean("isHourlyVibrateSwitch", isHourlyVibrateSwitch).commit();


                } else {

                    isHourlyVibrateSwitch = false;
                    prefEditor.putBoolean("isHourlyVibrateSwitch", isHourlyVibrateSwitch).commit();

                }

                break;
            case R.id.peekCard_small_radioButton:

                // isLargePeek is the inverse of the small peek-card radio. Unchecking small stores
                // a large peek card.
                if (isChecked) {

                    isLargePeek = false;
                    prefEditor.putBoolean("isLargePeek", isLargePeek).commit();


                } else {

                    isLargePeek = true;
                    prefEditor.putBoolean("isLargePeek", isLargePeek).commit();

                }

                break;
            case R.id.weather_switch:

                if (isChecked) {

                    // The third-party weather flag is cleared before the permission check, so it
                    // is off even while the permission request is still pending.
                    prefEditor.putBoolean("isThirdPartyCompWeather", false).commit();

                    // Weather is only turned on here when fine location is already granted.
                    // Otherwise a rationale dialog or a plain permission request is shown, and the
                    // switch is left checked.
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

                    // Turning weather off needs no permission check.
                    turnWeatherOff();

                }

                if (everythingSetup) {

                    prefEditor.putBoolean("isUpdateWidget", true).commit();
                }

                break;
            case R.id.date_switch:

                if (isChecked) {
                    isDateSwitch = true;
                    prefEditor.putBoolean("isDateSwitch", isDateSwitch).commit();

                    // Turning the date on clears isThirdPartyCompDate. Turning it off leaves that
                    // flag as it is.
                    prefEditor.putBoolean("isThirdPartyCompDate", false).commit();

                    // The date format spinner follows the date switch.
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

                if (isChecked) {
                    isDigitalSwitch = true;
                    prefEditor.putBoolean("isDigitalSwitch", isDigitalSwitch).commit();
                    // Turning digital on clears isThirdPartyCompDigital. Turning it off does not
                    // touch it.
                    prefEditor.putBoolean("isThirdPartyCompDigital", false).commit();

                    // Called in both branches, after isDigitalSwitch has been committed.
                    setDigitalAction();


                    // The hourly vibrate and digital time zone controls are enabled only while
                    // digital is on.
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
                if (isChecked) {

                    isStepSwitch = true;
                    prefEditor.putBoolean("isStepSwitch", isStepSwitch).commit();

                    // Turning steps on clears isThirdPartyCompStep. Turning them off leaves it
                    // unchanged.
                    prefEditor.putBoolean("isThirdPartyCompStep", false).commit();

                    // Without a stored fit account, MainActivity is opened with action
                    // "SelectFitAccount". The step service below is still started either way.
                    if (!sharedPrefs.getBoolean("isFitAccount", false)) {

                        Intent startMainActivityIntent = new Intent(getContext(), MainActivity.class);
                        startMainActivityIntent.setAction("SelectFitAccount");
                        startActivity(startMainActivityIntent);

                    }

                    // StepService is started with "getSteps" only when steps are switched on.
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

                if (isChecked) {
                    isPhoneSwitch = true;
                    prefEditor.putBoolean("isPhoneSwitch", isPhoneSwitch).commit();

                    // Both the phone and the watch switch clear the same key,
                    // isThirdPartyCompWatch.
                    prefEditor.putBoolean("isThirdPartyCompWatch", false).commit();

                    Intent startBatteryServiceIntent = new Intent(getContext(), BatteryService.class);
                    // BatteryService is started in both branches of the phone switch, with a
                    // different action for on and off.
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

                if (isChecked) {
                    isWatchSwitch = true;
                    prefEditor.putBoolean("isWatchSwitch", isWatchSwitch).commit();

                    // Shares the isThirdPartyCompWatch key with the phone switch.
                    prefEditor.putBoolean("isThirdPartyCompWatch", false).commit();

                    // Only turning the watch switch on starts BatteryService. Turning it off only
                    // saves the preference.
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

                // Only saved; no redraw and no widget flag.
                if (isChecked) {
                    isUnreadNotificationsSwitch = true;
                    prefEditor.putBoolean("isUnreadNotificationsSwitch", isUnreadNotificationsSwitch).commit();
                } else {
                    isUnreadNotificationsSwitch = false;
                    prefEditor.putBoolean("isUnreadNotificationsSwitch", isUnreadNotificationsSwitch).commit();

                }

                break;
            case R.id.celsius_radioButton:

                // Both temperature keys are always written together and kept opposite, so exactly
                // one is stored true.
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

                    // The refresh is stopped, the temperature reset, then the refresh restarted,
                    // so setTemp runs while the refresh is stopped.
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

}
