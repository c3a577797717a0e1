/*
 * A statistics dialog. The caller passes trip counts, time, distances and points through setStats,
 * and onCreate, which runs when the dialog is first created, formats them into the layout's text
 * views. onClick handles three views: a link that toggles an explanatory text while hiding the
 * email link, an email link that asks for confirmation before opening a mail intent, and the
 * button that closes the dialog. The toggle link is hidden unless the saved language preference is
 * English or unset.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.gallalix.niksgps.MainActivity;
import com.gallalix.niksgps.R;

public class InfoDialog extends Dialog implements View.OnClickListener {

    private final Activity activity;
    /**
     * expanded is 0 while the explanation is collapsed and 1 while it is open; it starts at 0.
     */
    private int totalTrips, actualTrips, firstRunFlag, points, expanded;

    private String totalTime, distanceKm, distanceMiles;

    /**
     * Kept as fields because onClick changes their text and visibility after onCreate.
     */
    private TextView toggle, email;

    public InfoDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    /**
     * Only stores the values; onCreate reads them, so this must be called before the dialog is
     * first shown. Without it the counts show as 0 and the strings as null, so the time line would
     * end in "null".
     */
    public void setStats(int totalTrips, int actualTrips, int firstRunFlag, String totalTime, String distanceKm, String distanceMiles, int points) {
        this.totalTrips = totalTrips;
        this.actualTrips = actualTrips;
        this.firstRunFlag = firstRunFlag;
        this.totalTime = totalTime;
        this.distanceKm = distanceKm;
        this.distanceMiles = distanceMiles;
        this.points = points;
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.offline) {
            // The explanation is made visible before the branch and hidden again in the collapse
            // branch, so after each tap its visibility matches the new expanded value.
            TextView descript = findViewById(R.id.offlineText);
            descript.setVisibility(View.VISIBLE);

            // Example: with expanded at 0, the link switches to the hide text, the email link is
            // removed and expanded becomes 1; the next tap reverses each step. The underline flag
            // is ORed in on both branches, so it never goes away.
            if (expanded == 0) {
                toggle.setPaintFlags(toggle.getPaintFlags()
                        | Paint.UNDERLINE_TEXT_FLAG);
                toggle.setText(activity.getString(R.string.hide));
                email.setVisibility(View.GONE);
                expanded = 1;
            } else {
                toggle.setPaintFlags(toggle.getPaintFlags()
                        | Paint.UNDERLINE_TEXT_FLAG);
                toggle.setText(activity.getString(R.string.words));
                email.setVisibility(View.VISIBLE);
                descript.setVisibility(View.GONE);
                expanded = 0;
            }
        }
        if (v.getId() == R.id.sendoff) {
            dismiss();
        }
        if (v.getId() == R.id.resetEmail) {

            // Asks for confirmation first; only the positive button builds the mail intent, and
            // the negative button does nothing beyond closing the prompt.
            AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setMessage(activity.getString(R.string.send_records))

                    .setPositiveButton(android.R.string.yes, (dialog1, which) -> {
                        Intent i = new Intent(Intent.ACTION_SEND);
                        i.setType("message/rfc822");
                        i.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
                        i.putExtra(Intent.EXTRA_SUBJECT, "Records (" + MainActivity.firstRunFlag + ") " + DeviceInfo.describeDevice(activity));
                        // The Gmail package is used when resolveActivity finds it; otherwise a
                        // chooser is opened.
                        i.setPackage("com.google.android.gm");
                        if (i.resolveActivity(activity.getPackageManager()) != null)
                            activity.startActivity(i);
                        else
                            activity.startActivity(Intent.createChooser(i, "Send mail via"));
                    })
                    .setNegativeButton(android.R.string.no, (dialog12, which) -> {
                    })
                    .setIcon(android.R.drawable.stat_notify_error)
                    .show();
            {
                if (dialog.getWindow() != null)
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("")));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_info_dialog);

        // Reads listPrefLanguage with an empty default, so a missing key falls into the
        // English-or-default case below.
        SharedPreferences prefs = activity.getSharedPreferences(activity.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        String language = prefs.getString("listPrefLanguage", "");

        Button okayB = findViewById(R.id.sendoff);
        okayB.setOnClickListener(this);
        TextView totalTripsView = findViewById(R.id.content0);
        TextView actualTripsView = findViewById(R.id.content1);
        TextView loadedOK = findViewById(R.id.content2);
        TextView totalTimeView = findViewById(R.id.recognizer);
        TextView distanceView = findViewById(R.id.content3);
        TextView pointsView = findViewById(R.id.content4);
        toggle = findViewById(R.id.offline);
        toggle.setOnClickListener(this);
        email = findViewById(R.id.resetEmail);
        email.setOnClickListener(this);

        // Each line pairs a localized label with its value; the distance line breaks after its
        // label and shows kilometres first, then miles in parentheses.
        totalTripsView.setText(activity.getString(R.string.learning) + " " + totalTrips + " (" + activity.getString(R.string.localized) + ")");
        actualTripsView.setText(activity.getString(R.string.words_top) + " " + actualTrips + " (" + activity.getString(R.string.pace) + ")");
        // The third text view is hidden in every case.
        loadedOK.setVisibility(View.GONE);
        totalTimeView.setText(activity.getString(R.string.recog) + " " + totalTime);
        distanceView.setText(activity.getString(R.string.large) + "\n" + distanceKm + " " + activity.getString(R.string.or) + " ( " + distanceMiles + " " + activity.getString(R.string.offset) + " )");
        pointsView.setText(activity.getString(R.string.routes) + " " + points);

        // The offline toggle is only offered for English or the default language
        if (language.equals("English") || language.equals("en") || language.equals(""))
            ;
        else
            toggle.setVisibility(View.GONE);
    }
}
