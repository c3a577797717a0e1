package com.gallalix.niksgps;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * This currently acts as a bound service of the main activity and helps in
 * checking connectivity of the gps.
 */
public class NiksService extends Service {
    /**
     * There is no separator between the class name and the suffix, so the action is
     * "com.gallalix.niksgps.NiksServiceLocationBroadcast". Receivers must match this exact string.
     */
    public static final String LOCATION_BROADCAST = NiksService.class.getName() + "LocationBroadcast";
    final IBinder binder = new LocalBinder();
    /**
     * The flag is never reset here, so each service instance sends the "connected" broadcast only
     * once, on its first fix.
     */
    boolean connected;
    LocationListener mLocationListener;
    LocationManager mLocationManager;

    /**
     * Returns the binder of this locally bound service
     */
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Immediately upon connection with gps, report to activity that user's gps has
     * been successfully connected.
     */
    @Override
    public void onCreate() {
        mLocationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {  // if gps now connected
                if (!connected) {
                    connected = true;
                    Intent intent = new Intent(LOCATION_BROADCAST);
                    intent.putExtra("gps_connection", "connected");
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                }
            }

            @Override
            public void onStatusChanged(String locationSource, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };

        mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // If this application has GPS permission and then requests for location updates
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (mLocationManager != null) {
                try {
                    // The minimum interval is 500 ms and the minimum distance is 0 m, so the first
                    // fix triggers onLocationChanged.
                    mLocationManager
                            .requestLocationUpdates(LocationManager.GPS_PROVIDER, 500, 0,
                                    mLocationListener);
                } catch (Exception e) {   // If device does not have gps hardware
                    // show a Toast notifying the user
                    Toast toast = Toast.makeText(this, "Oops!!!\nThe app can't run in your device" +
                            " because of absence of GPS hardware", Toast.LENGTH_LONG);
                    View view = toast.getView();
                    // Plain toasts have no view from Android 11 on; they are shown unstyled.
                    if (view != null) {
                        TextView text = view.findViewById(android.R.id.message);
                        View v1 = (View) text.getParent();
                        text.setTextSize(17);
                        v1.setBackgroundColor(Color.RED);
                        text.setGravity(Gravity.CENTER);
                        text.setTextColor(Color.WHITE);
                    }
                    toast.show();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(mLocationListener);
        }
    }

    /**
     * The binder exposes no methods, so clients can bind to the service but cannot call into it.
     */
    static class LocalBinder extends Binder {
    }
}
