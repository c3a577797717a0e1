package com.gallalix.niksgps;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDex;

import com.google.firebase.FirebaseApp;

/**
 *  Application class that implements the {@link LifecycleEventObserver} interface, which allows it
 *  to observe the lifecycle of the application process.
 */

public class MyApplication extends Application implements LifecycleEventObserver {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    /**
     * Listens for when the application is started or stopped. This allows for
     * performing specified application wide operations when the application starts/ stops
     */
    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        // Only ON_START and ON_STOP are acted on. All other lifecycle events fall through and are
        // ignored.
        switch (event){

            case ON_START:
                onAppStarted();
                break;

            case ON_STOP:
                onAppStopped();
        }
    }

    /**
     * Will be called when the application is stopped.
     */
    public void onAppStopped() { }

    /**
     * Will be called when the application is started.
     */
    public void onAppStarted() { }

    /**
     * Initializes Firebase, registers the lifecycle observer and creates the
     * background service notification channel.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // A failure is logged and swallowed, so the rest of onCreate still runs.
        try { FirebaseApp.initializeApp(this); }
        catch (Exception e) { Log.e("MyApplication", "Failed to initialize Firebase", e); }
        // This registers the instance so that onStateChanged above receives the process lifecycle events.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        // > N_MR1 is the same as >= O, the first level with notification channels.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            String channelName = "Background service";
            // IMPORTANCE_NONE keeps notifications on channel "10002" out of view. Calling this
            // again on later starts does not change an existing channel's importance.
            NotificationChannel channel = new NotificationChannel("10002", channelName, NotificationManager.IMPORTANCE_NONE);
            channel.setLightColor(Color.BLUE);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }
    }
}
