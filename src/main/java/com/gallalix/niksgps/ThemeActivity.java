/*
 * Edits one theme's name and five colours and stores them under a numbered slot. onCreate fills
 * each hex field from the colour passed in, or a default, and saveTheme validates the name and
 * every colour, picks the slot, rewrites the whole dash-joined name list and returns the colours.
 * SLOT_KEYS, RESULT_KEYS and colorInputs run in parallel, so index i is the same colour in the
 * fields, the preference keys and the result extras. Nothing is written unless every check passes;
 * a failed check keeps the screen open.
 */
package com.gallalix.niksgps;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Adds a custom theme, or edits one ("EditThemes"), from MainActivity's theme dialog. The theme is
 * stored in "file_theme" in the slots MainActivity reads ("key_theme N_status" ... "_name", names
 * joined in "key_themes" with a trailing "-"), and its five colours go back in the result extras
 * that MainActivity.onThemeResult applies.
 */
public class ThemeActivity extends AppCompatActivity {
    EditText nameInput;
    EditText[] colorInputs;
    /**
     * Order must match colorInputs and RESULT_KEYS: status, toolbar, back, text, button.
     */
    static final String[] SLOT_KEYS = {"_status", "_toolbar", "_back", "_text", "_button"};
    static final String[] RESULT_KEYS = {"status_color_passed", "toolbar_color_passed",
            "back_color_passed", "text_color_passed", "button_color_passed"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme);
        Intent intent = getIntent();
        nameInput = findViewById(R.id.theme_name);
        colorInputs = new EditText[]{findViewById(R.id.status_color), findViewById(R.id.toolbar_color),
                findViewById(R.id.back_color), findViewById(R.id.text_color), findViewById(R.id.button_color)};
        // A new theme starts from the black palette, the same fallbacks MainActivity reads.
        int[] colors = {intent.getIntExtra("StatusBarColor", Color.BLACK), intent.getIntExtra("ToolbarColor", Color.BLACK),
                intent.getIntExtra("BackColor", Color.BLACK), intent.getIntExtra("TextColor", Color.WHITE),
                intent.getIntExtra("ButtonColor", Color.parseColor("#FF403F3F"))};
        for (int i = 0; i < colors.length; i++) {
            // Each colour is shown as eight hex digits with alpha first; Color.BLACK becomes
            // #FF000000, which Color.parseColor reads back in saveTheme.
            colorInputs[i].setText(String.format(Locale.US, "#%08X", colors[i]));
        }
        if (intent.getBooleanExtra("EditThemes", false)) {
            nameInput.setText(intent.getStringExtra("ThemeName"));
        }
        findViewById(R.id.save_theme).setOnClickListener(v -> saveTheme());
    }

    void saveTheme() {
        Intent intent = getIntent();
        String name = nameInput.getText().toString().trim();
        // Names are joined with "-" in key_themes, so a dash or an empty name would break the list.
        if (name.isEmpty() || name.contains("-")) {
            Toast.makeText(this, getString(R.string.theme_name_invalid), Toast.LENGTH_SHORT).show();
            return;
        }
        int[] colors = new int[colorInputs.length];
        // The first field that fails to parse gets an error and ends the save, so later fields are
        // not checked and no preference is written.
        for (int i = 0; i < colors.length; i++) {
            try {
                colors[i] = Color.parseColor(colorInputs[i].getText().toString().trim());
            } catch (IllegalArgumentException e) {
                colorInputs[i].setError(getString(R.string.theme_color_invalid));
                return;
            }
        }
        String totalThemes = intent.getStringExtra("TotalThemes");
        List<String> names = new ArrayList<>();
        // A missing or empty list gives no names; since the stored list ends in "-", split drops
        // the trailing empty piece, so "A-B-" yields two names.
        if (totalThemes != null && !totalThemes.isEmpty()) {
            names.addAll(Arrays.asList(totalThemes.split("-")));
        }
        int slot;
        if (intent.getBooleanExtra("EditThemes", false)) {
            // Slots count from 1 while the list counts from 0, so slot 3 replaces names.get(2).
            slot = intent.getIntExtra("PositionOfTheme", 1);
            names.set(slot - 1, name);
        } else {
            // A new theme takes the slot one past the count it is given, so SizeOfArray 2 gives
            // slot 3, and its name goes to the end of the list.
            slot = intent.getIntExtra("SizeOfArray", 0) + 1;
            names.add(name);
        }
        StringBuilder joined = new StringBuilder();
        for (String n : names) {
            // Every name, the last one included, is followed by "-", which keeps the stored format
            // that the split above expects.
            joined.append(n).append("-");
        }
        SharedPreferences.Editor editor = getSharedPreferences("file_theme", MODE_PRIVATE).edit();
        Intent result = new Intent();
        for (int i = 0; i < colors.length; i++) {
            editor.putInt("key_theme " + slot + SLOT_KEYS[i], colors[i]);
            result.putExtra(RESULT_KEYS[i], colors[i]);
        }
        editor.putString("key_theme " + slot + "_name", name);
        editor.putString("key_themes", joined.toString());
        // apply writes the edits asynchronously; the same colours also go back in the result
        // Intent.
        editor.apply();
        setResult(RESULT_OK, result);
        finish();
    }
}
