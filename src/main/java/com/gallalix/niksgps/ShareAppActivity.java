/*
 * Offers a screen where sharing the app grants a period without ads. Tapping the image or the
 * pulsing button builds a plain-text share intent aimed at one package and starts it through
 * shareLauncher. When the share screen returns with result data, grantAdFreeTime stores an expiry
 * time and a shared flag in the "lang" preferences. Back and the Up arrow both leave through
 * exitWithAnimation.
 */
package com.gallalix.niksgps;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.dialog.StatusBarColors;

import java.util.Date;

public class ShareAppActivity extends AppCompatActivity
{
    /**
     * Used only in the title and the toast text; the stored grant is the literal 1296000 seconds,
     * which is 15 × 86400, 15 days.
     */
    final int adDurationDays = 15;
    /**
     * Registered as a field initializer so it exists before the activity starts, which the
     * activity result API requires.
     */
    private final ActivityResultLauncher<Intent> shareLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result ->
    {
        Log.i("CoolTag", "result.getData(): " + result.getData());
        // Ad-free time is granted only when result.getData() is non-null. Any other return from the
        // share screen grants nothing.
        if (result.getData() != null)
        {
            grantAdFreeTime();
        }
    });

    private void grantAdFreeTime()
    {
        // Time in whole seconds; for example 1,000,000 now stores an expiry of 2,296,000.
        long seconds = new Date().getTime() / 1000;
        getSharedPreferences("lang", MODE_PRIVATE).edit().putLong("key_adShownDate", seconds + 1296000).putBoolean("didUserShareAppKey", true).apply();

        Toast.makeText(this, "Congrats!!! Ads are removed for " + adDurationDays + " days", Toast.LENGTH_LONG).show();
    }

    private void exitWithAnimation() {
        finish();
        // Called after finish so the exit animation applies to this activity's closing transition.
        overridePendingTransition(2130772020, 2130772019);
    }

    private void shareViaWhatsApp()
    {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.setPackage("com.whatsapp");
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Rev up your journey with the ultimate GPS Speedometer app! \uD83D\uDE97\uD83C\uDFCD\uFE0F\n\nTrack your\n- Current speed\n- Mileage \n- Top speed and more ...\n\n" +
                "Avoid speeding tickets and stay safe on the road while enjoying the drive.\n\n⬇ Download the app now\nhttps://play.google.com/store/apps/details?id=com.gallalix.niksgps");

        try
        {
            // ActivityNotFoundException means no installed app accepts this package-bound intent;
            // the analytics event below is logged whether or not the launch succeeded.
            shareLauncher.launch(sendIntent);
        }
        catch (ActivityNotFoundException ex)
        {
            Toast.makeText(this, "WhatsApp not installed", Toast.LENGTH_SHORT).show();
        }

        Bundle bundle = new Bundle();
        FirebaseAnalytics.getInstance(this).logEvent("user_shared_app", bundle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(2131492900);

        StatusBarColors.setBarColorFromHex(getWindow(), "#FF212121");

        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FF212121")));
            getSupportActionBar().setTitle("Remove ads for " + adDurationDays + " days");
        }

        ImageView gadgetImageView = findViewById(R.id.gadget_image);
        Glide.with(this).load(2131231036).into(gadgetImageView);
        gadgetImageView.setOnClickListener(v -> shareViaWhatsApp());

        Button shareButton = findViewById(R.id.share_button);
        shareButton.setOnClickListener(v -> shareViaWhatsApp());
        // The first scale-up is followed by a self-reposting loop every 500 ms; growing starts
        // false, so the button shrinks to 0.9, returns to 1 and repeats, giving a pulse.
        shareButton.animate().setDuration(1000).scaleX(2);
        shareButton.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (growing)
                    shareButton.animate().setDuration(500).scaleX(1).scaleY(1);
                else
                    shareButton.animate().setDuration(500).scaleX(0.9f).scaleY(0.9f);
                growing = !growing;

                shareButton.postDelayed(this, 500);
            }
        });

        // Handle back button press
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true)
        {
            @Override
            public void handleOnBackPressed() {
                // handle the back button being pressed
                exitWithAnimation();
            }
        });
    }

    boolean growing;

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item)
    {
        // After leaving with the animation, the call still goes on to the default handling, whose
        // result is returned.
        if (item.getItemId() == android.R.id.home)
        {
            exitWithAnimation();
        }
        return super.onOptionsItemSelected(item);
    }
}
