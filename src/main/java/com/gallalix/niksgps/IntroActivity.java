/*
 * Runs a three-slide onboarding built on the AppIntro library, each slide a PermissionFragment
 * made from a different layout. The window is immersive full-screen and the back action is
 * swallowed. Skip jumps to the last slide. Done closes the screen only after fine location
 * permission is granted; otherwise it shows a toast asking for it.
 */
package com.gallalix.niksgps;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.github.paolorotolo.appintro.AppIntro;

import app.dialog.PermissionFragment;

public class IntroActivity extends AppIntro {
    SharedPreferences preferences;
    String privacyStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sticky immersive mode: the status and navigation bars are hidden, and a swipe shows them
        // only briefly.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        final String PREFS_NAME = new String(getPackageName() + "_preferences");
        preferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        privacyStatus = preferences.getString("key_privacyStatus", "na");

        PermissionFragment p = PermissionFragment.newInstance(R.layout.intro_permission);
        addSlide(p);
        p = PermissionFragment.newInstance(R.layout.intro_2);
        addSlide(p);
        p = PermissionFragment.newInstance(R.layout.intro_3);
        addSlide(p);

        setFlowAnimation();
        setBarColor(Color.TRANSPARENT);
        setSeparatorColor(Color.WHITE);

        // An enabled callback with an empty body consumes back presses, so back cannot leave the
        // intro.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
            }
        });
    }

    @Override
    public void onDonePressed(@NonNull Fragment fragment) {
        super.onDonePressed(fragment);
        // super.onDonePressed runs first in both cases. finish follows only if
        // ACCESS_FINE_LOCATION is granted.
        if (androidx.core.content.ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION")
                == PackageManager.PERMISSION_GRANTED) {
            finish();
        } else {
            Toast.makeText(this, "Please click \"GRANT PERMISSION\" first", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onSkipPressed(@NonNull Fragment currentFragment) {
        super.onSkipPressed(currentFragment);
        // Index 2 is the third and last slide, the intro_3 layout.
        getPager().setCurrentItem(2);
    }

    @Override
    public void onSlideChanged(@Nullable Fragment oldFragment, @Nullable Fragment newFragment) {
        super.onSlideChanged(oldFragment, newFragment);
    }
}
