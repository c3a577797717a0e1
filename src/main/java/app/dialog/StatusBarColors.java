/*
 * Sets one colour for a window's system bars, either from a hex string parsed by Color.parseColor
 * or from an int. On API 35 and later it paints the decor view background instead of calling the
 * status and navigation bar setters.
 */
package app.dialog;

import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;

public abstract class StatusBarColors {
    public static void setBarColorFromHex(Window window, String colorCode) {
        int color = Color.parseColor(colorCode);
        setBarColor(window, color);
    }

    public static void setBarColor(Window window, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            View decorView = window.getDecorView();
            decorView.setBackgroundColor(color);
        } else {
            window.setStatusBarColor(color);
            window.setNavigationBarColor(color);
        }
    }
}
