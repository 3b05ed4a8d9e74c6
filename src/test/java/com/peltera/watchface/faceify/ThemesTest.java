/*
 * These tests drive the real settings activity under Robolectric to check how colour themes are
 * kept in a text file on external storage and how background images are chosen. They also check
 * what each action sends to the watch, through the list that DataApi.getReceivedItems returns.
 * Each theme is one comma-separated line: a name, then nine colours written as signed decimal
 * ints, so a full line splits into ten fields. The preferences, the theme file and the image file
 * are shared as fields. setUp grants storage and empties the send list, and tearDown clears the
 * paid state. Most tests start through startPremium, so lastSent only sees sends the test itself
 * caused.
 */
package com.peltera.watchface.faceify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.PutDataRequest;
import com.peltera.watchface.faceify.activities.GalleryUtil;
import com.peltera.watchface.faceify.activities.MainActivity;
import com.peltera.watchface.faceify.billing.PaidStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Issue 10: colour themes and background images, through the running settings screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemesTest {

    /**
     * Each of these lines repeats one opaque colour nine times. For example, BLUE holds
     * 0xFF0000FF, which String.valueOf writes as -16776961.
     */
    private static final String RED = "Red," + line(0xFFFF0000);
    private static final String BLUE = "Blue," + line(0xFF0000FF);

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * This is the same preferences store the app writes, so tests can preset values before the
     * activity starts and read them back afterwards.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("Faceify_Prefs", Context.MODE_PRIVATE);
    /**
     * This is the theme file the tests read and overwrite. Its parent folders may not exist yet,
     * which is why writeThemes creates them.
     */
    private final File themes = new File(Environment.getExternalStorageDirectory(),
            "NorthwindApps/WatchFaces/Color Themes/Faceify.thm");
    /**
     * The image file that a successful gallery pick writes. The cancelled-pick test asserts that
     * it is absent.
     */
    private final File image = new File(Environment.getExternalStorageDirectory(),
            "PelteRa/WatchFaces/images/background_image.jpg");

    /**
     * Returns only the nine colour fields, with no name. Callers put "Name," in front.
     */
    private static String line(int color) {
        String[] colors = new String[9];
        Arrays.fill(colors, String.valueOf(color));
        return String.join(",", colors);
    }

    @Before
    public void setUp() {
        // The app needs storage access to read and write the theme and image files.
        // loadColorsWithoutThemesShowsToast takes this permission away again to reach the empty
        // case.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The send list is reached through a static call, so it is emptied before each test to
        // keep sends from other tests out of lastSent.
        DataApi.getReceivedItems().clear();
    }

    @After
    public void tearDown() {
        // Resets what payPremium stored, so a test that never calls startPremium starts unpaid.
        PaidStore.clear();
    }

    /**
     * Pays before the activity is built, so the activity starts in the paid state. The list is
     * emptied only after the three-second wait, so sends made during start-up are dropped and only
     * sends caused by the test remain.
     */
    private Activity startPremium() {
        PaidStore.payPremium(app);
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets earlier sends finish and the watch connection close, so the next send goes out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        DataApi.getReceivedItems().clear();
        return activity;
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> themeLines() throws Exception {
        return Files.readAllLines(themes.toPath());
    }

    /**
     * Builds the line the app is expected to write first: the default theme name, then the nine
     * resource colours in this fixed order, background1 through ambient. If this order differs
     * from the one the app writes, every equality check on the file fails.
     */
    private String defaultLine() {
        return app.getString(R.string.default_color_theme) + "," + String.join(",",
                Arrays.asList(R.color.background1, R.color.background2, R.color.highlight1, R.color.highlight2,
                        R.color.seconds, R.color.minutes, R.color.hours, R.color.text, R.color.ambient)
                        .stream().map(id -> String.valueOf(app.getColor(id))).toArray(String[]::new));
    }

    /**
     * Fails if nothing was sent. Otherwise it returns the newest request, which is the one caused
     * by the most recent action.
     */
    private PutDataRequest lastSent() {
        List<PutDataRequest> items = DataApi.getReceivedItems();
        assertFalse(items.isEmpty());
        return items.get(items.size() - 1);
    }

    private void writeThemes(String... lines) throws Exception {
        themes.getParentFile().mkdirs();
        // Replaces the whole file, so the file holds exactly the lines given.
        Files.write(themes.toPath(), Arrays.asList(lines));
    }

    @Test
    public void openingSettingsPutsDefaultThemeFirstAndKeepsUserThemes() throws Exception {
        // A theme saved before the default was ever written stays; the default goes first, once.
        writeThemes(RED);
        // The file starts with only RED. Opening the settings must insert the default line before
        // it and keep RED.
        Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        assertEquals(Arrays.asList(defaultLine(), RED), themeLines());

        // A second start finds the default line already there and must neither add it again nor
        // reorder the file.
        Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        assertEquals(Arrays.asList(defaultLine(), RED), themeLines());
    }

    @Test
    public void saveColorsAsksForNameAppendsLineAndSyncs() throws Exception {
        // The background colour is preset so the saved line's first colour can be checked:
        // 0xFF112233 is written as -15654349.
        prefs.edit().putInt("backgroundColorPicker", 0xFF112233).commit();
        Activity activity = startPremium();

        activity.findViewById(R.id.save_colors_button).performClick();
        idle();
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Pressing OK with an empty name only shows a toast, and the dialog stays open so a name
        // can still be typed.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(app.getString(R.string.enter_color_theme_name), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.save_color_theme_editText)).setText("Night");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());

        List<String> lines = themeLines();
        String saved = lines.get(lines.size() - 1);
        assertTrue(saved, saved.startsWith("Night," + 0xFF112233 + ","));
        // Ten fields means the name plus all nine colours.
        assertEquals(10, saved.split(",").length);
        // The whole theme file goes out as one list under "themeFile". The list matches the file
        // line for line, including the new theme.
        ArrayList<String> sent = lastSent().getDataMap().get("themeFile");
        assertEquals(lines, sent);
    }

    @Test
    public void loadColorsShowsSwatchesAndAppliesTappedTheme() throws Exception {
        Activity activity = startPremium();
        // The file is written after start-up has already put the default line in, so the dialog
        // lists exactly these three themes.
        writeThemes(defaultLine(), RED, BLUE);

        activity.findViewById(R.id.load_colors_button).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();

        // Position 2 is the third line, BLUE. Its row shows the name and one swatch for each of
        // the nine colours.
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("Blue", ((TextView) row.findViewById(R.id.colorTheme_name)).getText().toString());
        LinearLayout swatches = row.findViewById(R.id.colorTheme_swatches);
        assertEquals(9, swatches.getChildCount());

        // Tapping BLUE stores its colours. The first and last fields land in the background and
        // ambient preferences, and both equal 0xFF0000FF because all nine fields are the same. The
        // tap also starts an intent with the "changeTheme" action.
        list.performItemClick(row, 2, 2);
        idle();
        assertEquals(0xFF0000FF, prefs.getInt("backgroundColorPicker", 0));
        assertEquals(0xFF0000FF, prefs.getInt("ambientColorPicker", 0));
        assertEquals("changeTheme", shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void longPressDeletesAnyThemeButTheFirst() throws Exception {
        Activity activity = startPremium();
        writeThemes(defaultLine(), RED, BLUE);

        activity.findViewById(R.id.load_colors_button).performClick();
        idle();
        AlertDialog load = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = load.getListView();

        // Position 0 is the default theme. The long-press returns false and opens no dialog, so
        // the latest dialog is still the load list.
        assertFalse(list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0));
        assertTrue(ShadowDialog.getLatestDialog() == load);

        // A long-press on RED is consumed and asks for confirmation. Confirming removes RED from
        // the file and from the open list's adapter, then sends the shortened file.
        assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals(Arrays.asList(defaultLine(), BLUE), themeLines());
        assertEquals(2, list.getAdapter().getCount());
        ArrayList<String> sent = lastSent().getDataMap().get("themeFile");
        assertEquals(Arrays.asList(defaultLine(), BLUE), sent);
    }

    @Test
    public void loadColorsWithoutThemesShowsToast() {
        // Storage is denied before the activity starts, so no theme file can be written or read,
        // and loading has nothing to show.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity activity = startPremium();

        activity.findViewById(R.id.load_colors_button).performClick();
        idle();
        assertEquals(app.getString(R.string.no_color_themes), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tappingPresetSelectsAndHighlightsIt() {
        Activity activity = startPremium();
        // Tapping a preview stores its position. The default -5 only shows up if the key was never
        // written. After the tap, the tapped row's preview gets a background and another row's
        // preview has none.
        org.lucasr.twowayview.TwoWayView images = activity.findViewById(R.id.backgroundImage_TwoWayView);

        images.getAdapter().getView(2, null, images).findViewById(R.id.preview).performClick();
        idle();
        assertEquals(2, prefs.getInt("backgroundImageSelection", -5));
        assertNotNull(images.getAdapter().getView(2, null, images).findViewById(R.id.preview).getBackground());
        assertNull(images.getAdapter().getView(1, null, images).findViewById(R.id.preview).getBackground());
    }

    @Test
    public void galleryResultSavesSendsAndSelectsImage() throws Exception {
        startPremium();
        // GalleryUtil asks for a content pick as soon as it is set up.
        GalleryUtil gallery = Robolectric.buildActivity(GalleryUtil.class).setup().get();
        Intent pick = shadowOf(gallery).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        // A 1600x1200 red PNG is registered as the stream behind the content URI, so the picked
        // result points at bytes the app can decode.
        Bitmap photo = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        Uri uri = Uri.parse("content://media/external/images/media/7");
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(bytes.toByteArray()));

        // After an OK result, the app saves a 1000x1000 image file, sets the selection to 0 and
        // sends an asset 480 pixels wide. GalleryUtil then finishes.
        shadowOf(gallery).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        idle();

        byte[] file = Files.readAllBytes(image.toPath());
        Bitmap saved = BitmapFactory.decodeByteArray(file, 0, file.length);
        assertEquals(1000, saved.getWidth());
        assertEquals(1000, saved.getHeight());
        assertEquals(0, prefs.getInt("backgroundImageSelection", -5));
        Asset asset = lastSent().getAsset("background_image.jpg");
        Bitmap sent = BitmapFactory.decodeByteArray(asset.getData(), 0, asset.getData().length);
        assertEquals(480, sent.getWidth());
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void cancelledGalleryChangesNothing() {
        // A preset selection of 3 must survive a cancelled pick. No image may be written, nothing
        // may be sent, and GalleryUtil still finishes.
        prefs.edit().putInt("backgroundImageSelection", 3).commit();
        startPremium();
        GalleryUtil gallery = Robolectric.buildActivity(GalleryUtil.class).setup().get();
        Intent pick = shadowOf(gallery).getNextStartedActivityForResult().intent;

        shadowOf(gallery).receiveResult(pick, Activity.RESULT_CANCELED, null);
        idle();

        assertFalse(image.exists());
        assertEquals(3, prefs.getInt("backgroundImageSelection", -5));
        assertTrue(DataApi.getReceivedItems().isEmpty());
        assertTrue(gallery.isFinishing());
    }
}
