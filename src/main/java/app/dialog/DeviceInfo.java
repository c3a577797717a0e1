/*
 * Builds a short device summary from several parts: the default time zone's short standard-time
 * name, the screen density, the API level after an '@', and MainActivity's two GPS counters read
 * at call time. When the "lang" preferences hold an install timestamp under key_installedDate, a
 * second line reports the time elapsed since then.
 */
package app.dialog;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.gallalix.niksgps.MainActivity;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public abstract class DeviceInfo {
    public static String describeDevice(Context context) {
        int deviceApi = Build.VERSION.SDK_INT;
        int displayDensity = context.getResources().getDisplayMetrics().densityDpi;
        ActivityManager activityManager = (ActivityManager) context.getSystemService("activity");
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        if (activityManager != null) {
            activityManager.getMemoryInfo(memoryInfo);
        }
        int appVersion = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersion = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        TimeZone TZ = TimeZone.getDefault();
        String tz = TZ.getDisplayName(false, TimeZone.SHORT);
        String version = "@" + deviceApi;
        SharedPreferences prefs = context.getSharedPreferences("lang", Context.MODE_PRIVATE);
        String installedDate = prefs.getString("key_installedDate", null);
        if (installedDate != null) {
            DateFormat df = new SimpleDateFormat("yyyyMMdd:HHmm", Locale.US);
            Date installDate = new Date();
            Date today = new Date();
            try {
                // If parsing fails, installDate keeps the moment it was created, just before
                // today, so the difference is near zero and the line reads "0m".
                installDate = df.parse(installedDate);
            } catch (ParseException e2) {
                e2.printStackTrace();
            }
            long diff = today.getTime() - installDate.getTime();
            long seconds = diff / 1000;
            // Elapsed time is split into whole days, leftover hours and leftover minutes. For
            // example, 97,500 seconds gives 1 day, 27 - 24 = 3 hours and 1,625 - 27*60 = 5
            // minutes, shown as "1d 3h 5m". Zero days drops the day part, and zero hours drops the
            // hour part as well, so 300 seconds shows "5m".
            long days = TimeUnit.SECONDS.toDays(seconds);
            long hours = TimeUnit.SECONDS.toHours(seconds) - (24 * days);
            long minutes = TimeUnit.SECONDS.toMinutes(seconds) - (TimeUnit.SECONDS.toHours(seconds) * 60);
            String time = days != 0 ? days + "d " + hours + "h " + minutes + "m" : hours != 0 ? hours + "h " + minutes + "m" : minutes + "m";
            return tz + "," + displayDensity + version + " [" + MainActivity.gpsFixCount + "/" + MainActivity.gpsTotalCount + "]\nTime = " + time;
        }
        return tz + "," + displayDensity + version + " [" + MainActivity.gpsFixCount + "/" + MainActivity.gpsTotalCount + "]";
    }
}
