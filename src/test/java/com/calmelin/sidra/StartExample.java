package com.calmelin.sidra;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calmelin.sidra.server.SidraServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as its host would: the server stand-in on 127.0.0.1, ServerConfig pointed at it,
 * then the manifest's launcher activity on a fresh install, following the screens it opens. Prints
 * the screen that stays open with its visible texts and writes target/screenshots/start.png.
 * Run with: mvn -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class StartExample {

    @Test
    public void start() throws Exception {
        SidraServer server = new SidraServer();
        System.setProperty("sidra.host", server.baseUrl());
        System.out.println("Server stand-in at " + server.baseUrl());

        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity;
        // setup() creates, starts and resumes each activity with the intent that opened it. The
        // loop goes on only while the activity finished itself and started another. For example, a
        // launcher that opens an intro and finishes leads to the intro being built next. The loop
        // stops at the first activity that stays open or starts nothing.
        do {
            activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
            intent = shadowOf(activity).getNextStartedActivity();
        } while (activity.isFinishing() && intent != null);
        // Fifty rounds of idling the main looper, 20 ms apart, give work on other threads about a
        // second to post its results before the screen is read.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        View root = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        printTexts(root);

        // The decor view's laid-out size follows the @Config qualifiers. At xxhdpi (3 px per dp),
        // 411×891 dp is about 1233×2673 px. Drawing real pixels relies on the NATIVE graphics mode
        // set on the class.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screenshots/start.png");
        // Creates target/screenshots under the working directory if it is missing.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
        server.stop();
    }

    /**
     * Walks the tree depth first and prints each non-empty TextView, indented. isShown() is false
     * when the view or any ancestor is hidden, so a hidden group's whole subtree is skipped.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
