/*
 * Drives one full launch in a fixed order. It starts the local server and launches MainActivity
 * through the splash screen, then saves the splash. It hands the splash's result back, lets the
 * main looper run for about 1.5 seconds of real time, saves the home screen and walks its view
 * tree. returnFromSplash needs the splash controller that launch stores, so these calls cannot be
 * reordered.
 */
package nl.selvador;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import nl.selvador.kro.aaaui.application.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: runs the app from its launcher under Robolectric against the
 * stand-in server, saves a PNG of each screen it reaches under target/ and prints the texts that
 * the home screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        TestHost.startStandIn();
        ActivityController<MainActivity> main = TestHost.launch();
        save(TestHost.splash.get(), "target/screen-splash.png");
        TestHost.returnFromSplash(main);
        // This is a fixed wait, not a state check: idleUntil keeps idling the looper and sleeping
        // 20 ms until 1500 ms of real time have passed, so image results posted back in that time
        // get set.
        long imagesLoaded = System.currentTimeMillis() + 1500;
        TestHost.idleUntil(() -> System.currentTimeMillis() > imagesLoaded);
        save(main.get(), "target/screen-home.png");
        System.out.println("Home screen texts:");
        printTexts(main.get().getWindow().getDecorView());
    }

    private static void save(Activity activity, String path) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Math.max(1, ...) stops createBitmap from throwing on a view that has not been laid out,
        // whose size is 0.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // try-with-resources closes the file even if compress throws.
        try (FileOutputStream out = new FileOutputStream(new File(path))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + path);
    }

    private static void printTexts(View view) {
        // Hidden views and views with no on-screen area are skipped together with all their
        // children, so only texts that can be seen are printed.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new android.graphics.Rect())) {
            return;
        }
        // Empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // The tree is walked depth first, in child order, so texts print roughly from top
                // to bottom as laid out.
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
