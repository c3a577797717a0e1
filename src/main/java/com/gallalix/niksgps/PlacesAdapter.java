package com.gallalix.niksgps;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Drop-down list of the saved places (newest first) under a place field, in the theme's colours.
 */
class PlacesAdapter extends ArrayAdapter<String> {
    private final CustomAutoCompleteTextView field;
    private final int backColor;
    private final int textColor;

    PlacesAdapter(Context context, ArrayList<String> places, CustomAutoCompleteTextView field, int backColor, int textColor) {
        super(context, android.R.layout.simple_dropdown_item_1line, places);
        this.field = field;
        this.backColor = backColor;
        this.textColor = textColor;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) super.getView(position, convertView, parent);
        row.setBackgroundColor(backColor);
        row.setTextColor(textColor);
        // Rows read at the size of the field they drop from.
        row.setTextSize(TypedValue.COMPLEX_UNIT_PX, field.getTextSize());
        return row;
    }
}
