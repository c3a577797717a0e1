/*
 * Shows the help screen. It applies the saved language to the resources before inflating the
 * layout, then styles the toolbar and status bar in the same blue. It fills an intro line and a
 * list of question-and-answer entries rendered from inline HTML. A button that shrinks while
 * pressed logs an analytics event and opens TroubleshootingActivity. The system back action and
 * the toolbar up arrow both exit through closeActivity, so every exit uses the same slide
 * animation.
 */
package com.gallalix.niksgps;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.LocaleList;
import android.text.Html;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.dialog.StatusBarColors;

import java.util.Locale;

/**
 * The four text views and the button are looked up in onCreate after setContentView, and the
 * references are kept for the rest of the activity's life.
 */
public class HelpActivity extends AppCompatActivity {
    TextView titleView, subtitleView, introView, faqView;
    Button notWorkingButton;

    /**
     * overridePendingTransition is called right after finish so the exit uses the slide-out
     * animation instead of the default one. Both the back callback and the up arrow end here.
     */
    private void closeActivity() {
        finish();
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_right);
    }

    /**
     * Logs a NOT_WORKING event with an empty bundle, then opens TroubleshootingActivity with a
     * fade. It takes a View so it has the shape of a click handler.
     */
    public void notWorking(View v){
        Bundle bundle = new Bundle();
        FirebaseAnalytics.getInstance(this).logEvent("NOT_WORKING", bundle);
        Intent i = new Intent(this, TroubleshootingActivity.class);
        startActivity(i);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lets the screen appear over the lock screen, dismiss the keyguard, turn the display on
        // and stay on while the activity is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        final String PREFS_NAME = new String(getPackageName() + "_preferences");
        // The default preference file name, the same file the language setting is read from
        // elsewhere in the app.
        SharedPreferences preferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // The saved language code, default "en". It sets the resource locale and also decides
        // below whether the English intro and FAQ are filled in.
        final String lang = preferences.getString("listPrefLanguage","en");
        //change language
        Locale myLocale = new Locale(lang);
        // The locale must be applied before setContentView, so the inflated layout and later
        // getString calls resolve in that language. Locale.setDefault also changes default
        // formatting for the whole process.
        Locale.setDefault(myLocale);
        Configuration config = getResources().getConfiguration();
        config.setLocales(new LocaleList(myLocale));
        // Pushes the changed configuration into the base context's resources in place, keeping the
        // current display metrics.
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

        // Inflated only after the locale change, so text resources in the layout use the chosen
        // language.
        setContentView(R.layout.activity_help);
        Toolbar tool = findViewById(R.id.toolbar);
        // The toolbar becomes the support action bar, which is what getSupportActionBar returns
        // below.
        setSupportActionBar(tool);
        // Called in onCreate, so it sets the enter animation for this activity.
        overridePendingTransition(R.anim.slide_in_from_right,R.anim.slide_out_to_right);

        // The null check skips the styling if no support action bar is available.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#3850c4")));
            // Shows the up arrow, whose click reaches onOptionsItemSelected as android.R.id.home.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.help));
        }
        // The same hex colour as the toolbar, so the status bar and action bar match.
        StatusBarColors.setBarColorFromHex(this.getWindow(), "#3850c4");

        notWorkingButton = findViewById(R.id.notWorking);
        // Gives visual press feedback at 90% scale while the finger is down. Returning false lets
        // the Button handle the event as usual, so its click still fires.
        notWorkingButton.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                //Button pressed down
                notWorkingButton.setScaleX(0.90f);
                notWorkingButton.setScaleY(0.90f);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                //Button released
                notWorkingButton.setScaleX(1.0f);
                // Restores full size on release so the button does not stay shrunk.
                notWorkingButton.setScaleY(1.0f);
            }
            return false;
        });

        titleView = findViewById(R.id.title);
        subtitleView = findViewById(R.id.subtitle);
        introView = findViewById(R.id.intro);
        faqView=findViewById(R.id.faqView);

        titleView.setText(getString(R.string.welcome));
        // The title text is set but the view is hidden, so only the subtitle and the content show.
        titleView.setVisibility(View.GONE);
        subtitleView.setText(getString(R.string.frequently_asked_questions));

        //make text colors
        if(lang.equals("en") || lang.equals("English")){
            // The intro and FAQ are set only when the language value is "en" or "English". For any
            // other value, this method sets neither view. FROM_HTML_MODE_LEGACY turns the <b> and
            // <font color> tags into bold and colour spans, and each <br/> becomes a line break.
            introView.setText(getString(R.string.need_help));
            // Spaces are written as &nbsp; because HTML collapses ordinary whitespace, which also
            // drops the plain leading spaces of the first entry. Each entry is a bold brown
            // question, a green answer, then a black row of asterisks between two pairs of <br/>;
            // new entries should follow that pattern.
            faqView.setText(Html.fromHtml(
                    //Q1
                    "   <b><font color='#784502'>Ques : Where are SAVE, MIN SPEED and MAX SPEED buttons?</font></b><br/>"
                            + "&nbsp;&nbsp;&nbsp;&nbsp;<font color='#02640A'>Ans : These buttons are hidden in the beginning and become visible once GPS gets connected.</font><br/><br/>"
                            + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<font color='#000000'>*******************</font><br/><br/>"

                            + "&nbsp;&nbsp;&nbsp;&nbsp;<b><font color='#784502'>Ques : Why does this app require my phone location permission?</font></b><br/>"
                            + "&nbsp;&nbsp;&nbsp;&nbsp;<font color='#02640A'>Ans : This app works only on the GPS. So you need to give location permission to this app so that the app can use GPS hardware of your device. This app is 100% safe and secure. So make sure that you have given the LOCATION PERMISSION access to this app in your device security.</font><br/><br/>"
                            + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<font color='#000000'>*******************</font><br/><br/>"

                            + "&nbsp;&nbsp;&nbsp;&nbsp;<b><font color='#784502'>Ques : Sometimes meter shows some garbage values once GPS is connected. Why?</font></b><br/>"
                            + "&nbsp;&nbsp;&nbsp;&nbsp;<font color='#02640A'>Ans : Once the GPS is connected, the distance (under the hood) will keep on counting by the GPS Satellite and if you press the button START TRIP after some time then it will show you the distance from that point (location) where the GPS was connected.<br/><br/>"
                            + "Solution : You can press the RESET BUTTON on the bottom left to restart the meter if meter is showing some irrelevant values.</font><br/><br/>"
                            + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<font color='#000000'>*******************</font><br/><br/>"

                            + "&nbsp;&nbsp;&nbsp;&nbsp;<b><font color='#784502'>Ques : Sometimes maximum speed shows irrelevant reading.</font></b><br/>"
                            + "&nbsp;&nbsp;&nbsp;&nbsp;<font color='#02640A'>Ans : See, the meter is totally dependent on the GPS Satellite, so if the GPS is disconnected in between just for a while (for a few seconds) then maximum speed might show wrong reading.<br/><br/>"
                            + "Solution : Make sure data connection is on and you are not driving under any obstacle that can cause barrier between the satellite and your device GPS. The obstacle can be anything that prevents your phone from seeing the clear sky, like a tunnel, underpass, etc.</font><br/><br/>"
                            + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<font color='#000000'>*******************</font><br/><br/>"

                            + "&nbsp;&nbsp;&nbsp;&nbsp;<b><font color='#784502'>Ques : How does this app affect my phone's battery?</font></b><br/>"
                            + "&nbsp;&nbsp;&nbsp;&nbsp;<font color='#02640A'>Ans : There is no doubt the use of GPS hardware consumes battery. So once you exit this app, make sure you turn off GPS and also clear this app from recent apps tray in your phone.</font><br/><br/>"
                            + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<font color='#000000'>*******************</font><br/><br/>"

                            + "&nbsp;&nbsp;&nbsp;&nbsp;<b><font color='#784502'>Ques : Why only m/s shows speed with decimals and not km/h or mph?</font></b><br/>"
                            + "&nbsp;&nbsp;&nbsp;&nbsp;<font color='#02640A'>Ans : Out of the three units (m/s, km/h and mph), m/s is the one mostly used for walking or running. Km/h and mph are used in cars, bikes, etc.<br/>"
                            + "1 km/h = 0.28 m/s<br/>"
                            + "1 mph = 0.44 m/s<br/>"
                            + "That is the only reason why we had to make m/s show the decimals.</font><br/><br/>"
                            + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<font color='#000000'>*******************</font><br/><br/>"

                            + "&nbsp;&nbsp;&nbsp;&nbsp;<b><font color='#784502'>Ques : Why does the location button (red point in the middle of the screen) say \"Unable to find exact address at this location\"?</font></b><br/>"
                            + "&nbsp;&nbsp;&nbsp;&nbsp;<font color='#02640A'>Ans : To get the exact location, four things are needed: Street address, City, State and Country. Sometimes finding the Street address becomes difficult, and if it can't be found, the app shows the message \"Unable to find exact address at this location.\"</font><br/><br/>"
                            + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<font color='#000000'>*******************</font><br/><br/>"

                            + "&nbsp;&nbsp;&nbsp;&nbsp;<b><font color='#784502'>Ques : Sometimes the location button (red point in the middle of the screen) shows the wrong address.</font></b><br/>"
                            + "&nbsp;&nbsp;&nbsp;&nbsp;<font color='#02640A'>Ans : This is possible only if you are sitting somewhere and not moving.<br/><br/>"
                            + "Solution : Make sure the meter is running (i.e., you are moving), and then use the location button to find the address.</font><br/><br/>"
                            + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<font color='#000000'>*******************</font><br/><br/>"

                            + "&nbsp;&nbsp;&nbsp;&nbsp;<b><font color='#784502'>Ques : Why is there no pause or stop button in the app?</font></b><br/>"
                            + "&nbsp;&nbsp;&nbsp;&nbsp;<font color='#02640A'>Ans : Earlier we had a pause button in our app, but after user feedback we removed it. Having a pause button allows manipulation of average speed. This app is meant to be proof of actual speed, distance, and time \u2014 without modification by users.<br/><br/>"
                            + "Regarding the stop button: you can press SAVE to save the trip anytime. Then, view your records in the RECORD section. So the SAVE and RECORDS buttons work like a stop button indirectly.</font><br/><br/>"
                            + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<font color='#000000'>*******************</font><br/><br/>"

                            + "&nbsp;&nbsp;&nbsp;&nbsp;<b><font color='#784502'>Ques : I am moving in my home and the app is not showing any reading.</font></b><br/>"
                            + "&nbsp;&nbsp;&nbsp;&nbsp;<font color='#02640A'>Ans : This app works only under clear sky in open air. It will not work indoors, in buildings, etc.</font><br/><br/>"
                            + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<font color='#000000'>*******************</font><br/><br/>",
                    Html.FROM_HTML_MODE_LEGACY
            ));
        }


        // Enabled from creation, so every system back press runs closeActivity for the slide exit
        // instead of the default finish.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                closeActivity();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // android.R.id.home is the up arrow. Returning true marks the item as handled so the
        // superclass does not act on it too.
        if (item.getItemId() == android.R.id.home) {
            closeActivity();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only delegates to the superclass; nothing is refreshed when the screen returns.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }
}
