/*
 * Robolectric tests that write a watch-face list into a temporary folder, point the app at it
 * through WatchFaceListHost, start MainActivity and check the other-faces grid, the no-connection
 * text, the sale banner and the featured card. Before each test, setUp creates the host and two
 * solid PNGs, and tearDown closes the host. Each test calls install before open, because the
 * activity reads the list and the installed packages while it starts. Loading finishes off the
 * main thread, so assertions on the loaded views wait in waitFor, which drains the main looper
 * until a condition holds.
 */
package com.peltera.watchface.faceify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltera.watchface.faceify.activities.MainActivity;
import com.peltera.watchface.faceify.host.WatchFaceListHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/** The other-watch-faces tab, the sale banner and the featured card, fed by the list host. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h1280dp")
public class OtherWatchFacesTest {
    /**
     * A fresh root for each test, deleted afterwards; the host serves files from it, and
     * WatchFaces.txt and the PNGs are written there.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private WatchFaceListHost host;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The activity then starts with the storage permission already held.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The host serves files from the folder root, and host.url(name) gives the address the app
        // fetches each file from.
        host = new WatchFaceListHost(folder.getRoot());
        // A red screenshot for ordinary rows, and a blue image under the name that the list uses
        // to mark a sale.
        png("red.png", Color.RED);
        png("FaceifySale.png", Color.BLUE);
        // Robolectric's native graphics set up JNI at the first decode; ImageLoader's threads racing to it abort the JVM.
        BitmapFactory.decodeFile(new File(folder.getRoot(), "red.png").getAbsolutePath());
    }

    @After
    public void tearDown() {
        host.close();
    }

    /**
     * Writes a 16x16 bitmap of one colour as PNG; PNG is lossless, so the quality of 100 has no
     * effect and pixel (8,8) decodes back to exactly that colour.
     */
    private void png(String name, int color) throws Exception {
        Bitmap b = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(new File(folder.getRoot(), name))) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * A bare PackageInfo registered with the shadow package manager is enough for the app to treat
     * that package as installed, which is what turns a row's button into Open.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * The lines are joined with "\n" and no trailing newline, so open() with no arguments writes
     * an empty file; the URL must be in Faceify_Prefs before setup() runs create, start and
     * resume.
     */
    private MainActivity open(String... lines) throws Exception {
        Files.write(new File(folder.getRoot(), "WatchFaces.txt").toPath(),
                String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
        app.getSharedPreferences("Faceify_Prefs", 0).edit()
                .putString("watchFacesUrl", host.url("WatchFaces.txt")).commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Polls for up to 15 s: each pass runs queued main-thread callbacks and then sleeps 20 ms so
     * background loads can progress; the final assert checks once more, so success in the last
     * pass still counts.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * Works only for drawables backed by a bitmap; any other kind fails the cast.
     */
    private static Bitmap bitmapOf(Drawable d) {
        return ((BitmapDrawable) d).getBitmap();
    }

    private static String text(MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void gridShowsEachLineWithItsButtonAndScreenshot() throws Exception {
        install("com.example.installed");
        // Fields are name, screenshot URL, store URL, a featured flag, an optional animation URL
        // and an optional availability flag; "Five" points at a screenshot the host lacks, "Six"
        // ends with false, and "Short" has only three fields.
        MainActivity activity = open(
                "Installed," + host.url("red.png") + ",market://details?id=com.example.installed,true",
                "Five," + host.url("missing.png") + ",market://details?id=com.example.five,false," + host.url("five.gif"),
                "Six," + host.url("red.png") + ",market://details?id=com.example.six,false,,false",
                "Short,x,y");
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
        // The grid is read only after the second tab is selected.
        GridView grid = activity.findViewById(R.id.watchFaces_listView);
        // Waits for three rows and a drawable in every screenshot, including the failed one, which
        // receives the default image once its load fails.
        waitFor(() -> {
            if (grid.getChildCount() != 3) return false;
            for (int i = 0; i < 3; i++) {
                ImageView shot = grid.getChildAt(i).findViewById(R.id.screenShot_imageView);
                if (shot.getDrawable() == null) return false;
            }
            return true;
        });

        assertEquals(3, grid.getCount()); // the short line is dropped
        String[] names = {"Installed", "Five", "Six"};
        // Expected buttons: the installed package gets Open, a package not installed gets
        // Download, and a last flag of false gets Coming soon, which is the only disabled one (i <
        // 2 covers rows 0 and 1).
        int[] buttons = {R.string.open, R.string.download_button, R.string.coming_soon};
        for (int i = 0; i < 3; i++) {
            View row = grid.getChildAt(i);
            assertEquals(names[i], ((TextView) row.findViewById(R.id.watchFaceTitle_textView)).getText().toString());
            Button button = row.findViewById(R.id.watchFaceDownload_button);
            assertEquals(app.getString(buttons[i]), button.getText().toString());
            assertEquals(i < 2, button.isEnabled());
        }
        // A downloaded screenshot shows its own pixels; one the host lacks shows watchface_default.
        Bitmap shown = bitmapOf(((ImageView) grid.getChildAt(0).findViewById(R.id.screenShot_imageView)).getDrawable());
        // The centre of the 16x16 image is red, which shows the file was downloaded and decoded,
        // not a placeholder.
        assertEquals(Color.RED, shown.getPixel(8, 8));
        Bitmap missing = bitmapOf(((ImageView) grid.getChildAt(1).findViewById(R.id.screenShot_imageView)).getDrawable());
        assertTrue(missing.sameAs(bitmapOf(app.getDrawable(R.drawable.watchface_default))));

        // Download on "Five" must start ACTION_VIEW with that line's store URL, unchanged.
        grid.getChildAt(1).findViewById(R.id.watchFaceDownload_button).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.five", store.getDataString());

        // The only featured face is installed, so the card falls back to it and offers Open;
        // no screenshot marks a sale.
        assertEquals("Installed", text(activity, R.id.featureTitle_textView));
        // Open instead of Download, because the fallback featured face is installed.
        assertEquals(app.getString(R.string.open), text(activity, R.id.featureDownload_button));
        assertEquals(View.GONE, activity.findViewById(R.id.sale_relativeLayout).getVisibility());
    }

    /**
     * An empty file gives no rows; the no-connection text and the hidden grid are the result.
     */
    @Test
    public void emptyListShowsNoConnection() throws Exception {
        MainActivity activity = open();
        View noConnection = activity.findViewById(R.id.noConnection_textView);
        waitFor(() -> noConnection.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.watchFaces_listView).getVisibility());
    }

    /**
     * "Sale" uses FaceifySale.png as its screenshot, which is what shows the banner. "Old" and
     * "New" are both featured, and only "Old" is installed, so the card must pick "New".
     */
    @Test
    public void saleBannerAndFeaturedCardPreferAFaceNotInstalled() throws Exception {
        install("com.example.old");
        MainActivity activity = open(
                "Sale," + host.url("FaceifySale.png") + ",market://details?id=com.example.sale,false",
                "Old," + host.url("red.png") + ",market://details?id=com.example.old,true",
                "New," + host.url("red.png") + ",market://details?id=com.example.new,true," + host.url("new.gif"));
        View sale = activity.findViewById(R.id.sale_relativeLayout);
        // The banner becomes visible once the list has loaded, so the card can be read after this
        // wait.
        waitFor(() -> sale.getVisibility() == View.VISIBLE);

        assertEquals("New", text(activity, R.id.featureTitle_textView));
        assertEquals(app.getString(R.string.download_button), text(activity, R.id.featureDownload_button));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.featureMain_layout).getVisibility());
        // The card's button opens the store page of the face that was chosen, not of the first
        // featured line.
        activity.findViewById(R.id.featureDownload_button).performClick();
        assertEquals("market://details?id=com.example.new", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
