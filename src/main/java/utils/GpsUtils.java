package utils;

import android.content.Context;
import android.location.LocationManager;

/**
 * Tells whether the GPS provider is switched on (MainActivity's "where am I" button asks first).
 */
public class GpsUtils {

    public static boolean isGpsEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
}
