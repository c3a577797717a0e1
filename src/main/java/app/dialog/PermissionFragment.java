/*
 * Walks the user through granting precise location and, on Android 10 and later, background
 * location, then finishes the host activity. A tap on the pulsing accept button first shows a
 * terms dialog. Accepting it stores consent and calls requestLocationPermission, which either
 * launches the system prompt or, once the user has refused for good, opens the app's settings
 * page. The permission and settings callbacks then hide the progress bar and either reveal the
 * background-location button or finish. rationaleNeeded and permissionRequested carry state
 * between the click handlers and these callbacks.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.gallalix.niksgps.R;

import java.util.Objects;

public class PermissionFragment extends Fragment {
    Button acceptButton;
    Button backgroundButton;
    Activity activity;
    private View rootView;
    SharedPreferences prefs;
    private int layoutResId;
    TextView messageView;
    private boolean pulseExpanded;
    /**
     * Starts true so the first request goes through the system prompt. It turns false only when a
     * denial comes back with no rationale to show, and from then on requests go to the settings
     * page instead.
     */
    private boolean rationaleNeeded = true;
    /**
     * Set by the first request; until then each tap on the accept button shows the terms dialog.
     * As a plain field, it starts false again in a new fragment instance.
     */
    private boolean permissionRequested = false;
    private boolean dataConsentGiven = false;
    /**
     * Registering a launcher after the fragment has started throws, so launchers are set up here
     * or in onCreate. Back from settings, only a granted fine location changes anything.
     */
    private final ActivityResultLauncher<Intent> settingsLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        Log.i("AppTag", "came back from settings: " + result.getResultCode());
        int permissionCheck = ContextCompat.checkSelfPermission(this.activity, "android.permission.ACCESS_FINE_LOCATION");
        Log.i("AppTag", "permissionCheck = " + permissionCheck);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            this.rootView.setBackgroundColor(ContextCompat.getColor(this.activity, R.color.my_background_permission_granted));
            this.rootView.findViewById(R.id.loading_progress_bar_id).setVisibility(View.GONE);
            if (this.needsBackgroundPermission()) {
                this.rootView.findViewById(R.id.background_permission_button_id).setVisibility(View.VISIBLE);
                return;
            }
            this.activity.finish();
        }
    });
    private ActivityResultLauncher<String[]> foregroundPermissionLauncher;
    private ActivityResultLauncher<String[]> backgroundPermissionLauncher;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // newInstance puts the layout id into the arguments read here.
        if (getArguments() != null && getArguments().containsKey("layoutResId")) {
            this.layoutResId = getArguments().getInt("layoutResId");
        }
        this.activity = getActivity();
        this.prefs = requireActivity().getSharedPreferences("lang", Context.MODE_PRIVATE);
        this.foregroundPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), result -> {
            // A null entry, when the result map lacks the permission, is handled like a denial.
            Boolean fineGranted = result.get("android.permission.ACCESS_FINE_LOCATION");
            if (fineGranted != null && fineGranted.booleanValue()) {
                this.rootView.findViewById(R.id.loading_progress_bar_id).setVisibility(View.GONE);
                if (needsBackgroundPermission()) {
                    this.rootView.findViewById(R.id.background_permission_button_id).setVisibility(View.VISIBLE);
                    return;
                } else {
                    this.activity.finish();
                    return;
                }
            }
            // After a plain denial the system still allows another prompt, so only a toast is
            // shown. A false answer here is treated as a permanent refusal: the screen switches to
            // its denied text and colours, and the next tap goes to settings.
            boolean shouldShow = shouldShowRequestPermissionRationale("android.permission.ACCESS_FINE_LOCATION");
            if (shouldShow) {
                this.rationaleNeeded = true;
                Toast.makeText(getActivity(), "App can't run without this permission.", Toast.LENGTH_SHORT).show();
                return;
            }
            this.rationaleNeeded = false;
            this.rootView.setBackgroundColor(ContextCompat.getColor(this.activity, R.color.my_background_permission));
            this.messageView.setText(getString(R.string.permission_denied_message));
            this.acceptButton.setText(getString(R.string.permission_denied_accept_button));
            this.acceptButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0f);
            this.acceptButton.setBackgroundColor(ContextCompat.getColor(this.activity, R.color.my_accept_button_got_permission));
        });
        // Finishes the activity whatever the user chose for background location.
        this.backgroundPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), result -> {
            this.activity.finish();
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(this.layoutResId, container, false);
        // Only the intro_permission layout has its views wired; any other layout is inflated and
        // returned as is.
        if (this.layoutResId == R.layout.intro_permission) {
            this.acceptButton = this.rootView.findViewById(R.id.accept_button_id);
            this.backgroundButton = this.rootView.findViewById(2131296401);
            this.messageView = this.rootView.findViewById(R.id.permissionMessageId);
            if (needsBackgroundPermission()) {
                this.messageView.setText(Html.fromHtml("Please grant these permissions:<br>1. \"<b>Precise</b>\"<br>2. \"<b>While using the app</b>\"<br>", Html.FROM_HTML_MODE_LEGACY));
            } else {
                this.messageView.setText("Please grant the location permission to the app to work.");
            }
            // Hidden until fine location is granted, when a result callback shows it on API 29 and
            // up.
            this.rootView.findViewById(R.id.background_permission_button_id).setVisibility(View.GONE);
            // Keeps pulsing the button by reposting itself every 500 ms, alternating between 110%
            // and 90% scale. Each 490 ms animation ends just before the next flip.
            this.acceptButton.post(new Runnable() {
                @Override
                public void run() {
                    PermissionFragment.this.pulseExpanded = !PermissionFragment.this.pulseExpanded;
                    if (PermissionFragment.this.pulseExpanded) {
                        PermissionFragment.this.acceptButton.animate().setDuration(490L).scaleX(1.1f).scaleY(1.1f);
                    } else {
                        PermissionFragment.this.acceptButton.animate().setDuration(490L).scaleX(0.9f).scaleY(0.9f);
                    }
                    PermissionFragment.this.acceptButton.postDelayed(this, 500L);
                }
            });
            this.acceptButton.setOnClickListener(v -> {
                if (!this.permissionRequested) {
                    // The dialog can't be cancelled, so ACCEPT is the only way out; it stores
                    // consent in preferences before requesting permission.
                    AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle("Terms & conditions").setCancelable(false).setMessage(getString(R.string.consent_txt)).setPositiveButton("ACCEPT", (dialog2, whichButton) -> {
                        this.dataConsentGiven = true;
                        this.prefs.edit().putBoolean("key_hasDataConsent", this.dataConsentGiven).apply();
                        requestLocationPermission();
                    }).show();
                    // Setting a plain message first gives the dialog its message view. After
                    // show(), that view gets HTML from the same string with clickable links.
                    TextView textView2 = dialog.findViewById(android.R.id.message);
                    textView2.setMovementMethod(LinkMovementMethod.getInstance());
                    textView2.setText(Html.fromHtml(getString(R.string.consent_txt), Html.FROM_HTML_MODE_LEGACY));
                    Window window = dialog.getWindow();
                    Objects.requireNonNull(window);
                    window.setBackgroundDrawableResource(android.R.color.holo_blue_dark);
                    return;
                }
                requestLocationPermission();
            });
            if (needsBackgroundPermission()) {
                // Registered under the same API check that decides when the button is shown.
                this.backgroundButton.setOnClickListener(v -> {
                    this.backgroundPermissionLauncher.launch(new String[]{"android.permission.ACCESS_BACKGROUND_LOCATION"});
                });
            }
        }
        return this.rootView;
    }

    private void requestLocationPermission() {
        this.permissionRequested = true;
        this.prefs.edit().putInt("key_running", 2).apply();
        // If location is already granted the activity just finishes.
        if (ContextCompat.checkSelfPermission(this.activity, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_DENIED) {
            // While a system prompt is still possible it is launched. Otherwise the app's settings
            // page opens, and settingsLauncher checks the permission on return.
            if (this.rationaleNeeded) {
                this.foregroundPermissionLauncher.launch(new String[]{"android.permission.ACCESS_FINE_LOCATION"});
                return;
            }
            Intent i = new Intent();
            i.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            i.setData(Uri.fromParts("package", this.activity.getPackageName(), null));
            this.settingsLauncher.launch(i);
            Toast.makeText(getActivity(), "Click \"Permissions\"", Toast.LENGTH_LONG).show();
            return;
        }
        this.activity.finish();
    }

    public static PermissionFragment newInstance(int layoutResId) {
        PermissionFragment fragment = new PermissionFragment();
        Bundle args = new Bundle();
        args.putInt("layoutResId", layoutResId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Android 10 (API 29) and later treat background location as its own permission, which this
     * check gates.
     */
    boolean needsBackgroundPermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }
}
