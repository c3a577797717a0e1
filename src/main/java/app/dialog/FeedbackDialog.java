/*
 * A two-choice feedback dialog. Tapping the improve button or its image opens a text prompt that
 * sends the typed note by email; tapping the good button or its image starts the in-app review
 * flow. onCreate wires all four views to the same onClick. That handler first records in the
 * "lang" preferences that the user answered, logs an analytics event, branches on the view id and
 * finally dismisses this dialog. The color passed to the constructor is used only as the
 * background of the improvement prompt.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.gallalix.niksgps.MainActivity;
import com.gallalix.niksgps.R;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.analytics.FirebaseAnalytics;

public class FeedbackDialog extends Dialog implements View.OnClickListener {

    /**
     * Host activity; it supplies the preferences, strings and analytics instance, and it starts
     * the email intents.
     */
    private final Activity activity;
    /**
     * color becomes the background of the improvement prompt's window.
     */
    int unsetRating = -3, color, minLength = 6;
    /**
     * Set in onCreate; they act as second tap targets for the same two choices as the buttons.
     */
    ImageView goodImage, improveImage;

    public FeedbackDialog(Activity activity, int color) {
        super(activity);
        this.activity = activity;
        this.color = color;
    }

    /**
     * Shared handler for the four views set up in onCreate. Both ids of a pair take the same
     * branch and put that pair's button id (R.id.improve or R.id.good) in the event bundle, so
     * image taps and button taps log alike.
     */
    @Override
    public void onClick(View v) {

        // Any answer counts as the user having responded to the rating prompt
        SharedPreferences prefs = this.activity.getSharedPreferences("lang", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("key_rated", true);
        editor.apply();

        Bundle params = new Bundle();

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this.activity);

        switch (v.getId()) {
            case R.id.imageViewer:
            case R.id.improve:

                params.putInt("ButtonId", R.id.improve);
                mFirebaseAnalytics.logEvent("", params);

                // The note field is multi-line, starts at the top-left, is 300 pixels high and
                // capitalizes sentences.
                final EditText input = new EditText(this.activity);
                input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                input.setGravity(Gravity.TOP | Gravity.START);
                input.setHint(this.activity.getString(R.string.explain));
                input.setHeight(300);
                input.setSingleLine(false);
                AlertDialog dialog = new AlertDialog.Builder(this.activity)

                        .setMessage(this.activity.getString(R.string.improvement_description))
                        .setView(input)
                        .setPositiveButton(this.activity.getString(R.string.send), (dialog1, which) -> {
                            // The subject joins MainActivity.firstRunFlag and the DeviceInfo text;
                            // the body is whatever the user had typed when Send was pressed.
                            Intent i = new Intent(Intent.ACTION_SEND);
                            i.setType("message/rfc822");
                            i.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
                            i.putExtra(Intent.EXTRA_SUBJECT, "Improvement (" + MainActivity.firstRunFlag + ") " + DeviceInfo.describeDevice(activity));
                            i.putExtra(Intent.EXTRA_TEXT, input.getText().toString());
                            // The intent is pinned to the Gmail package first. If starting it
                            // throws for any reason, a chooser is tried instead, and a short toast
                            // appears only when that also finds no activity.
                            i.setPackage("com.google.android.gm");
                            try {
                                activity.startActivity(i);
                            } catch (Exception ex) {
                                try {
                                    this.activity.startActivity(Intent.createChooser(i, this.activity.getString(R.string.send_improvement)));
                                } catch (ActivityNotFoundException e1) {
                                    Toast.makeText(this.activity, this.activity.getString(R.string.no_support), Toast.LENGTH_SHORT).show();
                                }
                            }
                        })
                        .setNegativeButton(android.R.string.no, null)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
                // Disabled right after show(), because AlertDialog creates its buttons during show
                // and getButton would return null before that; the watcher below turns it back on.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);

                {
                    Window window = dialog.getWindow();
                    {
                        if (window != null) {
                            WindowManager.LayoutParams WMLP = window.getAttributes();
                            // Darkens what lies behind the prompt at 0.8 of full dimming.
                            WMLP.dimAmount = 0.8f;
                            window.setAttributes(WMLP);
                            String hexColor = String.format("", 0xffffff & color);
                            if (hexColor.equals("")) {
                                if (dialog.getWindow() != null)
                                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(color));
                            } else {
                                if (dialog.getWindow() != null)
                                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(color));
                            }
                        }
                    }
                }

                // Sending stays disabled until at least 5 characters are typed
                input.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void afterTextChanged(Editable s) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Runs on every edit, so deleting text below 5 characters disables Send
                        // again: "abcd" (4) keeps it off, while "abcde" (5) turns it on.
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(s.length() >= 5);
                    }
                });
                break;
            case R.id.good:
            case R.id.happy:
                params.putInt("ButtonId", R.id.good);
                mFirebaseAnalytics.logEvent("Good", params);

                // The review runs in two steps. requestReviewFlow fetches a ReviewInfo
                // asynchronously, and launchReviewFlow is called with it only when that task
                // succeeded; cancellation or failure is just logged and nothing is shown.
                ReviewManager manager = ReviewManagerFactory.create(this.activity);
                Task<ReviewInfo> request = manager.requestReviewFlow();
                request.addOnCompleteListener(task -> {
                    Log.i("CoolTag", "Review.onComplete: " + task.isSuccessful());
                    if (task.isSuccessful()) {
                        ReviewInfo reviewInfo = task.getResult();
                        manager.launchReviewFlow(activity, reviewInfo);
                    }

                }).addOnCanceledListener(() -> Log.i("CoolTag", "Review.onCanceled:")).addOnFailureListener(e -> Log.i("CoolTag", "Review.onFailure: " + e));
        }
        // Runs for every id, so this dialog closes while the improvement prompt it opened stays on
        // screen, and before the asynchronous review request has finished.
        this.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because a window feature cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_feedback_dialog);
        Button improve = findViewById(R.id.improve);
        Button good = findViewById(R.id.good);

        improve.setOnClickListener(this);
        good.setOnClickListener(this);

        // The two images get the same listener as the buttons beside them.
        improveImage = findViewById(R.id.imageViewer);
        goodImage = findViewById(R.id.happy);

        improveImage.setOnClickListener(this);
        goodImage.setOnClickListener(this);
    }
}
