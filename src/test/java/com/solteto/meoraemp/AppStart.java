/*
 * Seeds the AppData document, builds SplashActivity and advances the main looper 3 s. It then
 * opens whatever screen the splash started, using that screen's own Intent. The reached screen is
 * measured and laid out at 1080 by 1920 pixels, drawn into a bitmap and written as a PNG, and then
 * its visible texts are printed.
 */
package com.solteto.meoraemp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.solteto.meoraemp.activities.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start in its host (run with `mvn -B test -Dtest=AppStart`): the server's AppData
 * document, a device with a location and its permissions granted, then SplashActivity and its
 * clock. It prints the screen it reaches and saves a picture of it as target/start.png.
 */
public class AppStart extends AppTest {

    @Test
    public void start() throws Exception {
        put("AppData", "AppData", map("locationTries", 3L, "employeeAndroidVersion", 1L,
                "employeeAPKUrl", "https://example.com/meora-employee.apk"));
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idleFor(3000);
        // nextType only peeks at the started Intent and leaves it queued, so next() can still take
        // it and check its class.
        Activity screen = next(splash, nextType(splash));
        View root = screen.getWindow().getDecorView();
        // Layout is done by hand at a fixed size; without it the views have no size and the
        // picture stays blank.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap picture = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream(new File("target", "start.png"))) {
            // PNG is lossless, so the quality argument 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + screen.getClass().getSimpleName() + "\n" + texts(root));
    }

    private static Class<? extends Activity> nextType(Activity from) throws ClassNotFoundException {
        return Class.forName(shadowOf(from).peekNextStartedActivity().getComponent().getClassName()).asSubclass(Activity.class);
    }
}
