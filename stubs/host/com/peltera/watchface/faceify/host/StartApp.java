// The host's part of a start: Android itself is not here, so Robolectric plays the device. This
// starts the launcher activity Intro through the activity lifecycle as Android would, follows it to
// MainActivity, and saves what the two tabs show to target/screens/*.png. The watch-face list comes
// from WatchFaceListHost over a folder of a made-up list and screenshots.
// Run: mvn -B test -Dtest=StartApp
package com.peltera.watchface.faceify.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;

import com.peltera.watchface.faceify.R;
import com.peltera.watchface.faceify.activities.Intro;
import com.peltera.watchface.faceify.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        File folder = Files.createTempDirectory("watchfaces").toFile();
        String[] names = {"Faceify", "Orbit", "Tide"};
        int[] colors = {Color.rgb(30, 110, 200), Color.rgb(200, 90, 30), Color.rgb(40, 160, 90)};
        StringBuilder list = new StringBuilder();
        try (WatchFaceListHost host = new WatchFaceListHost(folder)) {
            for (int i = 0; i < names.length; i++) {
                Bitmap screenshot = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
                screenshot.eraseColor(colors[i]);
                save(screenshot, new File(folder, names[i] + ".png"));
                list.append(names[i]).append(',').append(host.url(names[i] + ".png"))
                        .append(",market://details?id=com.example.").append(names[i].toLowerCase())
                        .append(',').append(i == 1).append('\n');
            }
            // Robolectric's native graphics set up JNI at the first decode; ImageLoader's threads racing to it abort the JVM.
            BitmapFactory.decodeFile(new File(folder, names[0] + ".png").getAbsolutePath());
            Files.write(new File(folder, "WatchFaces.txt").toPath(), list.toString().getBytes(StandardCharsets.UTF_8));

            Application app = RuntimeEnvironment.getApplication();
            app.getSharedPreferences("Faceify_Prefs", Context.MODE_PRIVATE).edit()
                    .putString("watchFacesUrl", host.url("WatchFaces.txt")).commit();
            // The user allows storage at the first prompt.
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

            Activity intro = Robolectric.buildActivity(Intro.class).setup().get();
            Intent next = shadowOf(intro).getNextStartedActivity();
            MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            View list1 = main.findViewById(R.id.watchFaces_listView);
            View noConnection = main.findViewById(R.id.noConnection_textView);
            for (int i = 0; i < 100 && list1.getVisibility() != View.VISIBLE
                    && noConnection.getVisibility() != View.VISIBLE; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(100);
            }

            File screens = new File("target/screens");
            screens.mkdirs();
            screenshot(main, new File(screens, "settings.png"));
            ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
            // The screenshots download and decode on the image loader's threads.
            for (int i = 0; i < 50; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(100);
            }
            screenshot(main, new File(screens, "other_watch_faces.png"));
            System.out.println("Screens saved in " + screens.getAbsolutePath());
        }
    }

    private static void screenshot(Activity activity, File file) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        save(bitmap, file);
    }

    private static void save(Bitmap bitmap, File file) throws Exception {
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
