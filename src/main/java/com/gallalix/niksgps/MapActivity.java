package com.gallalix.niksgps;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A section in the main menu. Reveals its information panel shortly after opening.
 */
public class MapActivity extends androidx.appcompat.app.AppCompatActivity {
    /**
     * The pulse loop re-posts itself on this handler every 500 ms until onPause clears it;
     * onResume posts it again.
     */
    Handler pulseHandler;
    Runnable pulse;
    ObjectAnimator animator;
    boolean pulseGrown, resumed;

    /**
     * This handles displaying of the information panel
     * after a specified time in this activity.
     */
    private void showInfoDelayed(){  // Delay revealing of information by a few milliseconds
        TextView textView = findViewById(R.id.fetchText);
        LinearLayout infoLayout = findViewById(R.id.finalLayout);

        // If the activity is not resumed when this fires, the panel stays hidden, and nothing in
        // this class posts it again.
        new Handler().postDelayed(() -> {
            if (resumed) {
                textView.setVisibility(View.GONE);
                infoLayout.setVisibility(View.VISIBLE);
                if (getSupportActionBar() != null) {
                    getSupportActionBar().show();
                    getSupportActionBar().setTitle("What is what...");
                    getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
                }
                // This clears the immersive, fullscreen and hide-navigation flags set in onCreate.
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                getWindow().setStatusBarColor(Color.BLACK);
                getWindow().setNavigationBarColor(Color.BLACK);
            }
        }, 10);
    }


    /**
     * Initialize some resources upon creating this activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_map);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Immersive fullscreen lasts only while the fetch text shows. showInfoDelayed undoes it
        // once the panel is revealed.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        showInfoDelayed();
        Button deactivateButton = findViewById(R.id.dismiss);

        animator =
                ObjectAnimator.ofInt(deactivateButton, "textColor", 0xff00ff00, 0xffffffff);
        animator.setEvaluator(new ArgbEvaluator());
        // The text colour cycles green to white and back without end, taking 5 s each way.
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setDuration(5000);
        animator.start();


        deactivateButton.setOnClickListener(v -> getOnBackPressedDispatcher().onBackPressed());

        // Perform repeating grow/ shrink animation on "return" button
        pulseHandler = new Handler();
        pulseHandler.post(pulse = new Runnable() {
            @Override
            public void run() {
                // The flag toggles on every tick. The 490 ms animation is shorter than the 500 ms
                // period, so each scale change finishes before the next one starts.
                pulseGrown = !pulseGrown;
                if (pulseGrown) { // animate the grow
                    deactivateButton.animate().setDuration(490 /*millis*/).scaleX(1.1f).scaleY(1.1f);
                } else {  // animate the shrink
                    deactivateButton.animate().setDuration(490 /*millis*/).scaleX(0.9f).scaleY(0.9f);
                }
                pulseHandler.postDelayed(this , 500);
            }
        });
    }


    /**
     * Returns to previous activity if home (up) button is clicked.
    */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // super is still called afterwards, and its return value is what this method reports.
            getOnBackPressedDispatcher().onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Remove the animation callbacks whenever the activity is not running.
     */
    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        // A null token removes every pending post on pulseHandler, which stops the pulse loop.
        pulseHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Sets the activity as being presently active and in focus.
     */
    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        pulseHandler.removeCallbacks(pulse);
        pulseHandler.post(pulse);
    }

    /**
     * Ends the endless colour animation of the dismiss button.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        animator.cancel();
    }
}
