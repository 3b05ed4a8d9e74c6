package com.peltera.watchface.faceify.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.peltera.watchface.faceify.R;
import com.peltera.watchface.faceify.data.PreviewImage;
import com.peltera.watchface.faceify.data.WatchFace;
import com.peltera.watchface.faceify.utils.HapticListner;
import com.google.android.gms.common.api.GoogleApiClient;
import java.util.ArrayList;

import me.grantland.widget.AutofitTextView;

import org.lucasr.twowayview.TwoWayView;

public class SettingsFragment extends Fragment implements CompoundButton.OnCheckedChangeListener
        , View.OnClickListener , GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener{

    /**
     * Static, so every instance shares one preferences object. showPeekCard and setupBooleans read
     * it directly, so it must be assigned before either runs.
     */
    private static SharedPreferences sharedPrefs;
    private WatchFace featureWatchFace;
    private boolean isArmyTimeSwitch;
    private int analogTimeZoneSelected;
    private boolean isAnalogSwitch;
    private boolean isHourlyVibrateSwitch;
    private boolean isDigitalSwitch;
    private int digitalTimeZoneSelected;
    private boolean isSmoothSwitch;
    private boolean isWatchSwitch;
    private boolean isPhoneSwitch;
    private boolean isDateSwitch;
    private boolean isStepSwitch;
    private boolean isWeatherSwitch;
    private boolean isCelciusRadio;
    private boolean isFarenheitRadio;
    private boolean isRomanRadio;
    private boolean isInteractiveOptionsSwitch;
    private boolean isBackgroundSwitch;
    private boolean isBackground1Switch;
    private boolean isBackground2Switch;
    private boolean isGlowSwitch;
    private boolean isGlow1Switch;
    private boolean isGlow2Switch;
    private boolean isNumbersSwitch;
    private boolean isAlwaysAmbient;
    private int screenMode;
    private boolean isYahooWeather;
    private boolean isLargePeek;
    private int touchDigitalAction;
    private int awakeTime ;
    private boolean isDrawCompsSwitch;
    private int dateFormat;
    private boolean isAnimated;
    private int animationSpeed;
    private LinearLayout peekCardTextLayout;
    private LinearLayout peekCardRadioGroupLayout;
    private View rootview;
    private int rotateDegree;

    private String analogTimeZoneSelectedId;
    private String digitalTimeZoneSelectedId;
    private AlertDialog dialog;

    /**
     * Appends one entry per array item, using the index as its id and 0 for items that are not
     * resources. The list is not cleared, so a second call duplicates entries.
     */
    private void loadPreviews(TypedArray array, ArrayList<PreviewImage> listeArray) {
        for (int counter = 0; counter < array.length(); counter++) {
            listeArray.add(new PreviewImage(counter,array.getResourceId(counter, 0)));
        }
    }

    /**
     * Only builds the Runnable; the caller decides when to post it. If no child exists at that
     * index, the arrow keeps its current visibility.
     */
    private Runnable setArrowsForScroll(final TwoWayView listView, final ImageView imageView) {
        final Runnable action = new Runnable() {
            @Override
            public void run() {
                int lastVisiblePosition = listView.getLastVisiblePosition();
                if (listView.getChildAt(lastVisiblePosition) != null) {
                    // The arrow hides only when the last item is reached and its bottom fits
                    // within the list height.
                    if (lastVisiblePosition == listView.getCount() - 1 &&
                            listView.getChildAt(lastVisiblePosition).getBottom() <= listView.getHeight()) {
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
     * The forward arrow hides when the last adapter item is visible and fully inside the list. The
     * back arrow hides when position 0 is first and its top is not scrolled above the list top.
     * The back check is skipped when the list has no children.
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
     * Needs rootview inflated. A null watch face hides the whole feature layout instead of filling
     * it. Otherwise this sets the title, the open/download button and the GIF preview with its
     * full-size popup.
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
                    if (appInstalled(featureWatchFace.getPlayUrl().replace("market://details?id=", ""))) {
                        try {
                            // An installed package with no launcher activity yields a null intent;
                            // startActivity then throws, and the catch below absorbs it.
                            Intent intent = getContext()
                                    .getPackageManager()
                                    .getLaunchIntentForPackage(featureWatchFace.getPlayUrl().replace("market://details?id=", ""));
                            getContext().startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // The catch keeps a device with nothing able to open the URL from crashing
                        // the click.
                        try {
                            getContext().startActivity(
                                    new Intent(Intent.ACTION_VIEW, Uri.parse(featureWatchFace.getPlayUrl())));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            // The label is decided once, when the card loads. The click handler checks
            // installation again at click time, so the two can differ if the app is installed or
            // removed in between.
            if (appInstalled(featureWatchFace.getPlayUrl().replace("market://details?id=",""))) {
                downloadButton.setText(R.string.open );
            } else {
                downloadButton.setText(R.string.download_button);
            }
            ImageView gifImageView = (ImageView) rootview.findViewById(R.id.featureGif_imageView);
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
                    // This local Dialog hides the dialog field. dismiss() below closes the popup,
                    // not the field's dialog.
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
                    // Removing the window background leaves only the GIF visible around the popup
                    // content.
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
     * Takes a package name, not a URI. Returns false both when the fragment has no context and
     * when the package is not found.
     */
    private boolean appInstalled(String uri) {
        if (getContext() != null) {
            PackageManager pm = getContext().getPackageManager();
            boolean app_installed;
            try {
                pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
                app_installed = true;
            } catch (PackageManager.NameNotFoundException e) {
                app_installed = false;
            }
            return app_installed;
        }
        return false;
    }

    /**
     * Peek cards show only when "hasAndroidWear2" is false or was never stored.
     */
    private boolean showPeekCard() {
        return !sharedPrefs.getBoolean("hasAndroidWear2",false);
    }

    /**
     * setVisibility skips null views, so this can run before the layouts are bound.
     */
    public void setPeekCards() {
        setVisibility(peekCardTextLayout,showPeekCard());
        setVisibility(peekCardRadioGroupLayout,showPeekCard());
    }

    /**
     * Reloads every cached field from preferences, using the listed defaults for missing keys (for
     * example awakeTime 5000, dateFormat 2, rotateDegree 345). setColors runs last, after all
     * fields are refreshed.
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
        this.isBackgroundSwitch = sharedPrefs.getBoolean("isBackgroundSwitch",false);
        this.isBackground1Switch = sharedPrefs.getBoolean("isBackground1Switch",false);
        this.isBackground2Switch = sharedPrefs.getBoolean("isBackground2Switch",false);
        this.isGlowSwitch = sharedPrefs.getBoolean("isGlowSwitch", true);
        this.isGlow1Switch = sharedPrefs.getBoolean("isGlow1Switch", true);
        this.isGlow2Switch = sharedPrefs.getBoolean("isGlow2Switch", true);
        this.isNumbersSwitch = sharedPrefs.getBoolean("isNumbersSwitch", true);
        this.isAlwaysAmbient = sharedPrefs.getBoolean("isAlwaysAmbient", false);
        this.screenMode = sharedPrefs.getInt("screenMode", 0);
        this.isYahooWeather = sharedPrefs.getBoolean("isYahooWeather", true);
        this.isLargePeek = sharedPrefs.getBoolean("isLargePeek", false);
        this.touchDigitalAction = sharedPrefs.getInt("touchDigitalAction", 0);
        this.awakeTime = sharedPrefs.getInt("awakeTime", 5000);
        this.isDrawCompsSwitch = sharedPrefs.getBoolean("isDrawCompsSwitch", true);
        this.dateFormat = sharedPrefs.getInt("dateFormat", 2);
        this.isAnimated = sharedPrefs.getBoolean("isAnimated",false);
        this.animationSpeed = sharedPrefs.getInt("animationSpeed",3);
        this.rotateDegree = sharedPrefs.getInt("rotateDegree",345);
        setColors();
    }
    /**
     * GONE rather than INVISIBLE, so hidden views take no layout space.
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
}
