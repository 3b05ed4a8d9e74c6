package com.peltera.watchface.faceify.fragments;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import com.peltera.watchface.faceify.R;
import com.peltera.watchface.faceify.adapters.TwoWayViewAdapter;
import com.peltera.watchface.faceify.utils.TopFadeScrollView;
import com.google.android.gms.common.api.GoogleApiClient;

import org.lucasr.twowayview.TwoWayView;

/**
 * Settings screen for the watch face; it receives its own switch changes, clicks and
 * GoogleApiClient connection callbacks.
 */
public class SettingsFragment extends Fragment implements CompoundButton.OnCheckedChangeListener, View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private TextView phoneTextView;

    private String[] dateFormatArray;

    /**
     * Becomes true only in setPremiumOptions(true); this class never sets it back to false.
     */
    private boolean premiumVersion;

    private RadioButton grayscaleRadio, outlineRadio, fullColorRadio;
    private RadioGroup ambientModeRadioGroup;
    private TextView ambientModeTextView;

    private RadioButton farenheitRadio, celciusRadio;

    private TextView analogTimeZoneTextView, digitalTimeZoneTextView, dateFormatTextView, awakeTimeTextView;

    private Switch dateSwitch;

    private RadioGroup numbersRadioGroup;

    private Switch phoneSwitch;

    /**
     * Stored setting values that setPremiumOptions copies into the controls; the controls are only
     * as current as these fields.
     */
    private boolean isAnalogSwitch, isDigitalSwitch, isDateSwitch, isCelciusRadio, isFarenheitRadio, isSmoothSwitch, isWeatherSwitch, isRomanRadio, isNumbersSwitch, isYahooWeather, isWatchSwitch, isPhoneSwitch, isStepSwitch, isArmyTimeSwitch, isAlwaysAmbient, isHourlyVibrateSwitch, isDrawCompsSwitch, isInteractiveOptionsSwitch, isLargePeek;

    private Spinner animationSpeedSpinner;
    private Switch interactiveOptionsSwitch;
    /**
     * awakeTime is expected to be one of 5000, 7000, 10000, 15000 or 20000, matching the five
     * awakeTimeSpinner positions.
     */
    private int awakeTime, analogTimeZoneSelected, digitalTimeZoneSelected;
    private TextView animateTextView, animationSpeedTextView, interactiveOptionsTextView;
    private boolean isAnimated, isBackgroundSwitch, isBackground1Switch, isBackground2Switch, isGlowSwitch, isGlow1Switch, isGlow2Switch;
    /**
     * animationSpeed is expected to be 1, 3, 5, 10 or 15; screenMode chooses the ambient radio,
     * with 2 for grayscale, 1 for full color and any other value for outline.
     */
    private int animationSpeed, screenMode;

    private Spinner dateFormatSpinner, analogTimeZoneSpinner, digitalTimeZoneSpinner, awakeTimeSpinner, digitalActionSpinner;

    private RadioButton romanRadio, numbersRadio;
    private TextView numbersTextView, rotateTextView, numbersColorTextView;
    private SeekBar rotateSeekBar;
    private Button refreshButton;

    /**
     * One-based position in dateFormatArray, so dateFormatSpinner shows position dateFormat - 1.
     */
    private int dateFormat;

    private View rootview;
    private TextView peekCardTextView;
    private RadioGroup peekCardRadioGroup;
    private RadioButton peekCardSmallRadio, peekCardLargeRadio;

    private Switch armyTimeSwitch, digitalSwitch, hourlyVibrtateSwitch;

    private Switch alwaysAmbientSwitch;
    private TextView alwaysAmbientTextView;

    private TextView hourlyVibrtateTextView;
    private Switch drawCompsSwitch;
    private TextView drawCompsTextView;

    private Switch analogSwitch, animateSwitch, background1Switch, background2Switch, glowSwitch, glow1Switch, glow2Switch, numbersSwitch;
    private TextView backgroundColorTextView, background1ColorTextView, background2ColorTextView, highlightColorTextView, highlight1ColorTextView,
            highlight2ColorTextView, glowColorTextView, glow1ColorTextView, glow2ColorTextView, ambientColorTextView,
            clockHandsColorTextView, secondsColorTextView, minutesColorTextView, hoursColorTextView;
    private ImageButton backgroundColorImageButton, background1ColorImageButton, background2ColorImageButton, highlightColorImageButton, highlight1ColorImageButton,
            highlight2ColorImageButton, glowColorImageButton, glow1ColorImageButton, glow2ColorImageButton, ambientColorImageButton,
            clockHandsColorImageButton, minutesColorImageButton, hoursColorImageButton, numberColorImageButton;

    private TextView backgroundTextView, background1TextView, background2TextView, glowTextView, glow1TextView, glow2TextView;

    private Button loadColorsButton, saveColorsButton;

    private TwoWayView backgroundImageTwoWayView;

    private TwoWayViewAdapter imageBackgroundImageAdapter;

    private Switch backgroundSwitch;

    /**
     * Pushes every stored field into its control. The first part runs whatever isEnabled is; after
     * that, true unlocks and refreshes the premium controls, and false only greys them out. Call
     * it after the views are bound, because any exception stops the rest of the try block.
     */
    public void setPremiumOptions(boolean isEnabled) {
        try {
            // These controls are enabled on every call, so the free settings work with or without
            // premium.
            armyTimeSwitch.setEnabled(true);
            armyTimeSwitch.setChecked(isArmyTimeSwitch);
            analogSwitch.setEnabled(true);
            analogSwitch.setChecked(isAnalogSwitch);
            // The analog labels take the plain or disabled style from isAnalogSwitch.
            if(isAnalogSwitch) {
                hourlyVibrtateTextView.setTextAppearance(getContext(), R.style.PlainText);
                analogTimeZoneTextView.setTextAppearance(getContext(), R.style.PlainText);
            }
            else {
                hourlyVibrtateTextView.setTextAppearance(getContext(), R.style.DisabledText);
                analogTimeZoneTextView.setTextAppearance(getContext(), R.style.DisabledText);
            }
            hourlyVibrtateSwitch.setEnabled(isDigitalSwitch);
            hourlyVibrtateSwitch.setChecked(isHourlyVibrateSwitch);
            analogTimeZoneSpinner.setEnabled(isAnalogSwitch);
            analogTimeZoneSpinner.setSelection(analogTimeZoneSelected);
            analogTimeZoneSpinner.setEnabled(isAnalogSwitch);
            analogTimeZoneSpinner.setSelection(analogTimeZoneSelected);
            digitalSwitch.setEnabled(true);
            digitalSwitch.setChecked(isDigitalSwitch);
            // The digital time zone label follows isDigitalSwitch in the same way.
            if(isDigitalSwitch)
                digitalTimeZoneTextView.setTextAppearance(getContext(), R.style.PlainText);
            else
                digitalTimeZoneTextView.setTextAppearance(getContext(), R.style.DisabledText);
            digitalTimeZoneSpinner.setEnabled(isDigitalSwitch);
            digitalTimeZoneSpinner.setSelection(digitalTimeZoneSelected);
            digitalTimeZoneSpinner.setEnabled(isDigitalSwitch);
            digitalTimeZoneSpinner.setSelection(digitalTimeZoneSelected);
            // Runs before the switch below reads touchDigitalAction.
            setDigitalAction();
            // Values 0 to 2 select the same spinner position. Any other value leaves the spinner
            // where it was.
            switch (touchDigitalAction) {
                case 0: digitalActionSpinner.setSelection(0); break;
                case 1: digitalActionSpinner.setSelection(1); break;
                case 2: digitalActionSpinner.setSelection(2); break;
            }
            dateSwitch.setEnabled(true);
            dateSwitch.setChecked(isDateSwitch);
            if (isDateSwitch) {
                dateFormatTextView.setTextAppearance(getContext(), R.style.PlainText);
            } else {
                dateFormatTextView.setTextAppearance(getContext(), R.style.DisabledText);
            }
            // The spinner stays enabled only when the date is shown, but its selection is still
            // restored so the saved format is visible.
            dateFormatSpinner.setEnabled(isDateSwitch);
            // Example: dateFormat 3 selects position 2. A value past the end of dateFormatArray
            // skips the selection and leaves the spinner on its current item.
            if (dateFormat - 1 < dateFormatArray.length) {
                dateFormatSpinner.setSelection(dateFormat - 1);
            }
            smoothSwitch.setEnabled(true);
            smoothSwitch.setChecked(isSmoothSwitch);
            // Yahoo weather is spinner position 0; every other source is position 1.
            if ( isYahooWeather) {
                weatherSpinner.setSelection(0);
            } else {
                weatherSpinner.setSelection(1);
            }
            // The premium branch enables each control, restores its checked state from the fields
            // and switches its label to PlainText.
            if(isEnabled) {
                premiumVersion = true;
                displaySale(false);
                unlockButton.setEnabled(false);
                unlockButton.setVisibility(View.GONE);
                // findViewById returns null when the layout has no such view; the bottom fade is
                // then left as it is.
                TopFadeScrollView settingsTopFadeScrollView = (TopFadeScrollView) rootview.findViewById(R.id.settings_topFadeScrollView);
                if(settingsTopFadeScrollView != null)
                    settingsTopFadeScrollView.setShowbottomFade(false);
                animateSwitch.setEnabled(true);
                animateTextView.setTextAppearance(getContext(), R.style.PlainText);
                animateSwitch.setChecked(isAnimated);
                // The speed spinner can be used only while animation is on, but it is still given
                // the stored speed.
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
                unreadNotificationsSwitch.setChecked(isInteractiveOptionsSwitch);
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
                // Both branches restore which radio is checked, so the saved numeral style shows
                // even while the group is disabled.
                if(isNumbersSwitch) {
                    numbersRadioGroup.setEnabled(true);
                    numbersRadio.setEnabled(true);
                    numbersRadio.setTextAppearance(getContext(), R.style.PlainText);
                    numbersRadio.setChecked(!isRomanRadio);
                    romanRadio.setEnabled(true);
                    romanRadio.setTextAppearance(getContext(), R.style.PlainText);
                    romanRadio.setChecked(isRomanRadio);
                    // refreshButton is also switched by the weather block further down, and that
                    // later setting is the one that stays.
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
                // Both radios are set explicitly so that exactly one is checked, whichever one was
                // checked before.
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
                // All three radios are set each time so only one stays checked; any screenMode
                // other than 1 or 2 shows outline.
                if (screenMode == 2) {
                    outlineRadio.setChecked(false);
                    grayscaleRadio.setChecked(true);
                    fullColorRadio.setChecked(false);
                } else if (screenMode == 1) {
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
                // Example: 10000 selects position 2. Unlisted values such as 8000 fall back to
                // position 0, the same as 5000.
                switch (awakeTime) {
                    case 5000:
                        awakeTimeSpinner.setSelection(0);
                        break;
                    case 7000:
                        awakeTimeSpinner.setSelection(1);
                        break;
                    case 10000:
                        awakeTimeSpinner.setSelection(2);
                        break;
                    case 15000:
                        awakeTimeSpinner.setSelection(3);
                        break;
                    case 20000:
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
                // The color buttons only change enabled state here; their colors are not touched.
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
                // As with the numbers radios, the checked units are restored in both branches, and
                // only the enabled state and text style depend on isWeatherSwitch.
                if(isWeatherSwitch) {
                    tempRadioGroup.setEnabled(true);
                    celciusRadio.setEnabled(true);
                    celciusRadio.setTextAppearance(getContext(), R.style.PlainText);
                    celciusRadio.setChecked(isCelciusRadio);
                    farenheitRadio.setEnabled(true);
                    farenheitRadio.setTextAppearance(getContext(), R.style.PlainText);
                    farenheitRadio.setChecked(isFarenheitRadio);
                    // Overrides the earlier refreshButton setting from the numbers block, so with
                    // premium on the button follows isWeatherSwitch.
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
                // The locked branch only disables controls and greys their labels. It never calls
                // setChecked, so every premium control keeps the state it last showed.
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
                // refreshButton is disabled here whatever the weather or numbers switches hold.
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
                // The weather source spinner is locked along with the weather switch.
                weatherSpinner.setEnabled(false);
                tempRadioGroup.setEnabled(false);
                celciusRadio.setEnabled(false);
                celciusRadio.setTextAppearance(getContext(), R.style.DisabledText);
                farenheitRadio.setEnabled(false);
                farenheitRadio.setTextAppearance(getContext(), R.style.DisabledText);
                refreshButton.setEnabled(false);
            }
            // Set only after every control above has been updated and before syncSettings runs; if
            // an exception breaks out early, neither line runs and everythingSetup keeps its
            // earlier value.
            everythingSetup = true;
            // Runs after all the setChecked calls above, so it sees the controls in their restored
            // state.
            syncSettings();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Outside the try block, so the background image list refreshes even when the updates
        // above stopped early; the adapter may still be null if it has not been created.
        if (imageBackgroundImageAdapter != null)
            imageBackgroundImageAdapter.notifyDataSetChanged();
    }

}
