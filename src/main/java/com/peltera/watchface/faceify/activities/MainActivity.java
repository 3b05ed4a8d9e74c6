/*
 * Hosts the two tab fragments and hands out static references to the sync button, the settings
 * fragment and the premium flag, so other classes reach them without holding the activity. Every
 * launching or new intent goes through handleAction, which maps its action to a colour picker, a
 * dialog, a system screen, an account chooser, a theme refresh or a purchase. A picked colour is
 * committed to the shared preferences first and then pushed to the settings fragment's button and
 * watch preview. Billing setup starts in onCreate, queries the inventory and updates the premium
 * flag when the result arrives; the helper is disposed in onDestroy.
 */
package com.peltera.watchface.faceify.activities;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.peltera.watchface.faceify.R;
import com.peltera.watchface.faceify.billing.IabHelper;
import com.peltera.watchface.faceify.billing.IabResult;
import com.peltera.watchface.faceify.billing.Inventory;
import com.peltera.watchface.faceify.billing.Purchase;
import com.peltera.watchface.faceify.data.WatchFace;
import com.peltera.watchface.faceify.fragments.OtherWatchFacesFragment;
import com.peltera.watchface.faceify.fragments.SettingsFragment;
import com.peltera.watchface.faceify.services.StepService;
import com.peltera.watchface.faceify.utils.Fab;
import com.peltera.watchface.faceify.watchface.DrawWatchFace;

import io.doorbell.android.Doorbell;

/**
 * The main screen: a settings tab and an other-watch-faces tab, with the sync button. The settings
 * screen starts it with an action for the colour pickers, the feedback dialog, the app's system
 * settings, the Google Fit account, a changed colour theme and the premium purchase.
 */
public class MainActivity extends AppCompatActivity implements
        OtherWatchFacesFragment.OtherWatchFaceFragmentListener {

    private final String TAG = "MainActivity";
    private final String SHARED_PREF_NAME = "Faceify_Prefs";
    /**
     * The single product id, used both for the inventory check and for the purchase flow.
     */
    private final String premiumVersionSku = "premium_version";
    private final int PURCHASE_REQUEST_CODE = 10001;
    /**
     * onActivityResult handles this code itself; every other request code is offered to the
     * billing helper.
     */
    private final int ACCOUNT_REQUEST_CODE = 3;

    /**
     * Set in onCreate and cleared in onDestroy only while it still points to the same instance, so
     * an old instance being destroyed after a new one was created does not clear the new
     * reference.
     */
    private static MainActivity mainActivity;
    private static Fab fab;
    private static SettingsFragment settingsFragment;
    /**
     * Starts false and only setPremium changes it; being static, it outlives a single activity
     * instance within the process.
     */
    private static boolean premiumVersion = false;

    private static SharedPreferences sharedPrefs;
    /**
     * One shared editor; every put in this class is followed by commit, so each write lands
     * synchronously before the next step reads it.
     */
    private static SharedPreferences.Editor prefEditor;

    private OtherWatchFacesFragment otherWatchFacesFragment;
    private View settingsContainer;
    private View otherWatchFacesContainer;
    private IabHelper iabHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Set before anything else so reloadFragments can reach this instance.
        mainActivity = this;

        sharedPrefs = getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        prefEditor = sharedPrefs.edit();

        // The settings fragment fetches the button in its onCreateView, so it is set first.
        fab = (Fab) findViewById(R.id.sync_button);
        settingsContainer = findViewById(R.id.settings_container);
        otherWatchFacesContainer = findViewById(R.id.otherWatchFaces_container);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.tab_settings));
        // Tab position 0 is settings and 1 is other watch faces, matching the cases in showTab.
        tabLayout.addTab(tabLayout.newTab().setText(R.string.tab_other_watch_faces));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // After a recreation the fragment manager restores both fragments, so only the references
        // are refreshed from their containers instead of replacing the restored instances.
        if (savedInstanceState == null) {
            setupFragments();
        } else {
            settingsFragment = (SettingsFragment) getSupportFragmentManager().findFragmentById(R.id.settings_container);
            otherWatchFacesFragment = (OtherWatchFacesFragment) getSupportFragmentManager().findFragmentById(R.id.otherWatchFaces_container);
        }

        // Runs on each onCreate, so each activity instance sets up its own billing helper.
        checkPremiumStatus();
        handleAction(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Makes getIntent return the latest intent instead of the one that first started the
        // activity.
        setIntent(intent);
        handleAction(intent);
    }

    @Override
    protected void onStop() {
        // The widgets redraw on preference changes only while the app is not open.
        prefEditor.putBoolean("appOpen", false).commit();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Nulling the field also stops the setup callback, which checks for null, from querying
        // the inventory after destruction.
        if (iabHelper != null) {
            iabHelper.dispose();
            iabHelper = null;
        }
        if (mainActivity == this) {
            mainActivity = null;
        }
        super.onDestroy();
    }

    private void setupFragments() {
        settingsFragment = new SettingsFragment();
        otherWatchFacesFragment = new OtherWatchFacesFragment();
        // The commit runs asynchronously, so the new fragments' views do not exist at once;
        // showStoredColors and setPremium check getView for that reason.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.settings_container, settingsFragment)
                .replace(R.id.otherWatchFaces_container, otherWatchFacesFragment)
                .commit();
    }

    /**
     * Position 0 shows the settings container and the sync button, 1 shows only the other list;
     * any other value hides all three.
     */
    private void showTab(int position) {
        settingsContainer.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        otherWatchFacesContainer.setVisibility(position == 1 ? View.VISIBLE : View.GONE);
        fab.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
    }

    public static boolean isPremiumVersion() {
        return premiumVersion;
    }

    public static Fab getFab() {
        return fab;
    }

    public static SettingsFragment getSettingsFragment() {
        return settingsFragment;
    }

    /**
     * Rebuilds both tabs, so the settings screen binds its views again.
     */
    public static void reloadFragments() {
        // Does nothing while no activity instance is live.
        if (mainActivity != null) {
            mainActivity.setupFragments();
        }
    }

    private void handleAction(Intent intent) {
        String action = intent != null ? intent.getAction() : null;
        // An intent without an action, such as a plain launch, is ignored; unknown actions also
        // fall through with no effect.
        if (action == null) {
            return;
        }
        Log.d(TAG, "handleAction: " + action);
        // A non-null key serves as the membership test for the eighteen picker actions.
        if (colorKey(action) != null) {
            showColorPicker(action);
        } else if ("showFeedbackDialog".equals(action)) {
            // The app id is stored as a string resource and parsed here; a non-numeric value makes
            // parseLong throw.
            new Doorbell(this, Long.parseLong(getString(R.string.doorbell_app_id)),
                    getString(R.string.doorbell_app_key)).show();
        } else if ("gotoSettings".equals(action)) {
            Intent settingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", getPackageName(), null));
            settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(settingsIntent);
        } else if ("SelectFitAccount".equals(action)) {
            // The chooser lists only accounts of type "com.google"; the choice returns under
            // ACCOUNT_REQUEST_CODE.
            Intent accountIntent = AccountManager.newChooseAccountIntent(null, null,
                    new String[]{"com.google"}, false, null, null, null, null);
            startActivityForResult(accountIntent, ACCOUNT_REQUEST_CODE);
        } else if ("changeTheme".equals(action)) {
            showStoredColors();
        } else if ("purchasePremium".equals(action)) {
            purchasePremium();
        }
    }

    /**
     * The preference key that SettingsFragment.setupVariables reads for each colour button.
     */
    private String colorKey(String action) {
        // Returns null for any action that is not a colour picker, which handleAction relies on.
        switch (action) {
            case "showBackgroundColorPicker": return "backgroundColorPicker";
            case "showBackground1ColorPicker": return "background1ColorPicker";
            case "showBackground2ColorPicker": return "background2ColorPicker";
            case "showHighlightColorPicker": return "highlightColorPicker";
            case "showHighlight1ColorPicker": return "highlight1ColorPicker";
            case "showHighlight2ColorPicker": return "highlight2ColorPicker";
            case "showGlowColorPicker": return "glowColorPicker";
            case "showGlow1ColorPicker": return "glow1ColorPicker";
            case "showGlow2ColorPicker": return "glow2ColorPicker";
            case "showTextColorPicker": return "textColorPicker";
            case "showText1ColorPicker": return "text1ColorPicker";
            case "showText2ColorPicker": return "text2ColorPicker";
            case "showHoursColorPicker": return "hoursColorPicker";
            case "showMinutesColorPicker": return "minutesColorPicker";
            case "showSecondsColorPicker": return "secondsColorPicker";
            case "showNumberColorPicker": return "numberColorPicker";
            case "showHandsColorPicker": return "clockHandsColorPicker";
            case "showAmbientColorPicker": return "ambientColorPicker";
            default: return null;
        }
    }

    /**
     * The default branch returns the ambient button for any action not listed, so this is only
     * called with actions that colorKey accepts, and only while settingsFragment is set.
     */
    private ImageButton colorButton(String action) {
        switch (action) {
            case "showBackgroundColorPicker": return settingsFragment.getBackgroundColorImageButton();
            case "showBackground1ColorPicker": return settingsFragment.getBackground1ColorImageButton();
            case "showBackground2ColorPicker": return settingsFragment.getBackground2ColorImageButton();
            case "showHighlightColorPicker": return settingsFragment.getHighlightColorImageButton();
            case "showHighlight1ColorPicker": return settingsFragment.getHighlight1ColorImageButton();
            case "showHighlight2ColorPicker": return settingsFragment.getHighlight2ColorImageButton();
            case "showGlowColorPicker": return settingsFragment.getGlowColorImageButton();
            case "showGlow1ColorPicker": return settingsFragment.getGlow1ColorImageButton();
            case "showGlow2ColorPicker": return settingsFragment.getGlow2ColorImageButton();
            case "showTextColorPicker": return settingsFragment.getTextColorImageButton();
            case "showText1ColorPicker": return settingsFragment.getText1ColorImageButton();
            case "showText2ColorPicker": return settingsFragment.getText2ColorImageButton();
            case "showHoursColorPicker": return settingsFragment.getHoursColorImageButton();
            case "showMinutesColorPicker": return settingsFragment.getMinutesColorImageButton();
            case "showSecondsColorPicker": return settingsFragment.getSecondsColorImageButton();
            case "showNumberColorPicker": return settingsFragment.getNumberColorImageButton();
            case "showHandsColorPicker": return settingsFragment.getHandsColorImageButton();
            default: return settingsFragment.getAmbientColorImageButton();
        }
    }

    /**
     * The colour that SettingsFragment.setColors falls back to while none is stored. The rows
     * without one are hidden.
     */
    private int defaultColor(String action) {
        // Only some actions have their own resource: for example "showBackgroundColorPicker" falls
        // back to the background1 colour, while "showBackground1ColorPicker" gets Color.WHITE.
        switch (action) {
            case "showBackgroundColorPicker": return getResources().getColor(R.color.background1);
            case "showBackground2ColorPicker": return getResources().getColor(R.color.background2);
            case "showHighlight1ColorPicker": return getResources().getColor(R.color.highlight1);
            case "showHighlight2ColorPicker": return getResources().getColor(R.color.highlight2);
            case "showSecondsColorPicker": return getResources().getColor(R.color.seconds);
            case "showMinutesColorPicker": return getResources().getColor(R.color.minutes);
            case "showHoursColorPicker": return getResources().getColor(R.color.hours);
            case "showTextColorPicker": return getResources().getColor(R.color.text);
            case "showAmbientColorPicker": return getResources().getColor(R.color.ambient);
            default: return Color.WHITE;
        }
    }

    /**
     * A plain picker: red, green and blue bars over a swatch of the colour, which the settings
     * screen shows for it.
     */
    private void showColorPicker(final String action) {
        // Only the red, green and blue channels are kept and Color.rgb makes the result opaque; a
        // stored 0x80FF0000 shows as {255, 0, 0} and is saved back as 0xFFFF0000 on OK.
        int color = sharedPrefs.getInt(colorKey(action), defaultColor(action));
        // An array so the listeners created in the loop can change the channels in place.
        final int[] rgb = {Color.red(color), Color.green(color), Color.blue(color)};
        final View swatch = new View(this);
        swatch.setBackgroundColor(color);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Sixteen density-independent pixels; at density 2 that is 32 px of padding and a 96 px
        // high swatch.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(swatch, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 3 * padding));
        for (int i = 0; i < 3; i++) {
            final int channel = i;
            SeekBar seekBar = new SeekBar(this);
            seekBar.setMax(255);
            // Set before the listener is attached, so the starting value triggers no callback.
            seekBar.setProgress(rgb[i]);
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Each listener captures its own channel index; user and programmatic changes
                    // update the swatch alike.
                    rgb[channel] = progress;
                    swatch.setBackgroundColor(Color.rgb(rgb[0], rgb[1], rgb[2]));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            layout.addView(seekBar);
        }
        // Only OK stores the colour; Cancel discards the edited channels and leaves the preference
        // unchanged.
        new AlertDialog.Builder(this, R.style.DarkPickerDialogTheme)
                .setTitle(R.string.pick_color)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setPickedColor(action, Color.rgb(rgb[0], rgb[1], rgb[2]));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void setPickedColor(String action, int color) {
        // Stored before the refresh because setColors reads the colours back from the preferences.
        prefEditor.putInt(colorKey(action), color).commit();
        if (settingsFragment != null) {
            settingsFragment.setImageButtonColor(colorButton(action), color);
            redrawPreview();
        }
        // Committed even without a settings fragment, so the widgets still learn about the new
        // colour.
        prefEditor.putBoolean("isUpdateWidget", true).commit();
    }

    private void showStoredColors() {
        // Skipped while the fragment or its views are missing, for example right after
        // setupFragments committed new fragments.
        if (settingsFragment == null || settingsFragment.getView() == null) {
            return;
        }
        for (String action : new String[]{"showBackgroundColorPicker", "showBackground2ColorPicker",
                "showHighlight1ColorPicker", "showHighlight2ColorPicker", "showSecondsColorPicker",
                "showMinutesColorPicker", "showHoursColorPicker", "showTextColorPicker",
                "showAmbientColorPicker"}) {
            // Only colours that have been stored are applied; buttons without a stored value keep
            // their current colour.
            if (sharedPrefs.contains(colorKey(action))) {
                settingsFragment.setImageButtonColor(colorButton(action), sharedPrefs.getInt(colorKey(action), Color.WHITE));
            }
        }
        redrawPreview();
    }

    /**
     * Expects a non-null settingsFragment; both callers check for it first.
     */
    private void redrawPreview() {
        settingsFragment.setColors();
        settingsFragment.setFabColors();
        DrawWatchFace drawWatchFace = settingsFragment.getDrawWatchFace();
        // The face is drawn again only once it reports being ready; otherwise this call skips the
        // draw.
        if (drawWatchFace != null && drawWatchFace.isWatchfaceReady()) {
            drawWatchFace.onDraw();
        }
    }

    private void checkPremiumStatus() {
        iabHelper = new IabHelper(this, "YOUR_BASE64_PUBLIC_KEY");
        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                // On a failed setup the premium flag keeps its current value.
                if (!result.isSuccess()) {
                    Log.d(TAG, "Problem setting up In-app Billing: " + result);
                    return;
                }
                // The helper may already have been disposed by onDestroy when setup finishes.
                if (iabHelper != null) {
                    iabHelper.queryInventoryAsync(gotInventoryListener);
                }
            }
        });
    }

    private final IabHelper.QueryInventoryFinishedListener gotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (result.isFailure()) {
                Log.d(TAG, "Inventory query failed: " + result);
                return;
            }
            // Premium holds exactly when the inventory contains a purchase of the premium product.
            setPremium(inventory.hasPurchase(premiumVersionSku));
        }
    };

    private void setPremium(boolean isPremium) {
        Log.d(TAG, "Premium version: " + isPremium);
        // Compared before the assignment, so the fragment is updated only on a real change.
        boolean changed = premiumVersion != isPremium;
        premiumVersion = isPremium;
        // Before its views exist the settings fragment reads isPremiumVersion() itself.
        if (changed && settingsFragment != null && settingsFragment.getView() != null) {
            settingsFragment.setPremiumVersion(isPremium);
            settingsFragment.setPremiumOptions(isPremium);
        }
    }

    private void purchasePremium() {
        // Refused while there is no helper, setup has not finished, or another asynchronous
        // operation is running; the user gets the not-purchased toast.
        if (iabHelper == null || !iabHelper.isSetupDone() || iabHelper.isAsyncInProgress()) {
            Toast.makeText(this, R.string.premium_not_purchased, Toast.LENGTH_SHORT).show();
            return;
        }
        // The store's answer comes back through onActivityResult, where handleActivityResult
        // consumes PURCHASE_REQUEST_CODE and calls this listener; the last argument is an empty
        // developer payload.
        iabHelper.launchPurchaseFlow(this, premiumVersionSku, PURCHASE_REQUEST_CODE,
                new IabHelper.OnIabPurchaseFinishedListener() {
                    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                        if (result.isFailure() || purchase == null) {
                            Log.d(TAG, "Purchase not completed: " + result);
                            Toast.makeText(MainActivity.this, R.string.premium_not_purchased, Toast.LENGTH_SHORT).show();
                        } else {
                            setPremium(true);
                        }
                    }
                }, "");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ACCOUNT_REQUEST_CODE) {
            // A cancelled chooser or a result without data leaves the Fit account flag unchanged
            // and starts no service.
            if (resultCode == RESULT_OK && data != null) {
                prefEditor.putBoolean("isFitAccount", true).commit();
                Intent stepIntent = new Intent(this, StepService.class);
                stepIntent.setAction("getSteps");
                startService(stepIntent);
            }
        } else if (iabHelper == null || !iabHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, as from an interrupted request, counts as denied.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        // Request code 1 is the settings fragment's GPS request and code 2 is forwarded to the
        // other-watch-faces fragment; other codes are ignored.
        if (requestCode == 1 && settingsFragment != null) {
            if (granted) {
                settingsFragment.onGpsPermissionGranted();
            } else {
                settingsFragment.onGpsPermissionDenied();
            }
        } else if (requestCode == 2 && otherWatchFacesFragment != null) {
            otherWatchFacesFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onFinishedLoadingList(Boolean isSale) {
        if (settingsFragment != null) {
            settingsFragment.displaySale(isSale);
        }
    }

    @Override
    public void onLoadFeatureWatchFace(WatchFace feature) {
        if (settingsFragment != null) {
            settingsFragment.loadFeatureWatchface(feature);
        }
    }
}
