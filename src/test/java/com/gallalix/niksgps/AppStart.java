/*
 * Boots the app in Robolectric from the manifest's launch intent, follows a chain of activities
 * that each start another and finish, then draws the last window into a PNG and prints its visible
 * texts. A WeatherServer is started before anything else and stopped once the output is written.
 * print walks the view tree depth first and skips hidden subtrees, and a dialog still showing is
 * printed after the main window.
 */
package com.gallalix.niksgps;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import weatherserver.WeatherServer;

/**
 * The README's start command (not part of the test suite): starts the app as Android would, the
 * Application from the manifest, then the launcher activity resumed on the real layouts, with
 * Robolectric as the device. Saves target/start.png and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        WeatherServer weather = WeatherServer.startAsProxy();
        Application app = RuntimeEnvironment.getApplication();
        // No activity class is named here; it comes from the manifest's launch intent, so the run
        // follows whatever the manifest declares as launcher.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Idling the main looper runs work the activity posted, such as a hand-over, before
        // isFinishing is checked.
        ShadowLooper.idleMainLooper();
        // a launch screen that hands over to the next activity and finishes, as the splash does
        Intent next;
        // Each pass builds the activity the finishing one started, from the intent it used; the
        // loop stops at the first activity that stays, or one that finishes without starting
        // anything.
        while (activity.isFinishing() && (next = shadowOf(activity).getNextStartedActivity()) != null) {
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
            ShadowLooper.idleMainLooper();
        }

        View root = activity.getWindow().getDecorView();
        // Sized from the decor view after setup; the NATIVE graphics mode makes draw produce real
        // pixels in the bitmap.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(app.getClass().getSimpleName() + " started " + launcher.getSimpleName() + ", now showing " + activity.getClass().getSimpleName()
                + ", title \"" + activity.getTitle() + "\"; screenshot " + png.getAbsolutePath());
        print(root);
        // Only the latest dialog is checked, and it is printed only while it is still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog on top:");
            print(dialog.getWindow().getDecorView());
        }
        weather.stop();
    }

    private static void print(View view) {
        // A view that is not VISIBLE is skipped together with all its children, so hidden parts of
        // the layout never reach the output.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty text views print nothing; each non-empty one prints on its own line with the same
        // two-space indent whatever its depth.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
