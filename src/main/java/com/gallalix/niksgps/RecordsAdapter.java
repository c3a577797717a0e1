/*
 * Binds record rows in a list. Each row shows a title, a distance, a duration and a speeds entry
 * under the date label, plus a checkbox. Tick state is kept in two static lists, so every adapter
 * instance shares it and it survives rebuilding the adapter. getView reuses rows through a view
 * holder and repaints them from checkedStates. It then reads RecordsActivity.isInSelectionMode and
 * RecordsActivity.restoreAdapter to choose between sliding the checkbox in, collapsing it back
 * out, or a scale-in for a freshly shown row.
 */
package com.gallalix.niksgps;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class RecordsAdapter extends ArrayAdapter {

    /**
     * Holds the positions currently ticked as boxed Integers. A click adds a position if it is
     * absent and removes it if it is present.
     */
    static ArrayList checkedPositions = new ArrayList();
    /**
     * Holds one Boolean per row, indexed by position. getView reads it to repaint recycled rows,
     * so it must have an entry for each row shown.
     */
    static ArrayList checkedStates = new ArrayList();
    /**
     * Per instance, so a new adapter plays the restore collapse again, while this one plays it
     * only once.
     */
    private boolean animationPlayed;
     /**
      * While true, rows entering selection mode animate their checkbox open. Half a second after
      * the first such row it turns false, and rows bound later jump straight to the open layout.
      */
     static boolean animateEntries = true;

    private final Context context;
    private final String[] titles;
    private final String[] distances;
    private final String[] durations;
    private final String[] speeds;

    RecordsAdapter(Context context, String[] titles, String[] distances, String[] durations, String[] speeds) {
        super(context, R.layout.records_row, titles);
        this.titles = titles;
        this.distances = distances;
        this.durations = durations;
        this.speeds = speeds;
        this.context = context;
        // Seeded only when empty, so a new adapter keeps the previous selection. Rows added since
        // then get an unticked entry, so every position has one.
        if (checkedStates.isEmpty()) {
            for (int i = 0; i < getCount(); i++) {
                checkedStates.add(i, false);
            }
            // The positions list is cleared whenever the states are reseeded, so the two lists
            // start out consistent.
            checkedPositions.clear();
        }
        for (int i = checkedStates.size(); i < getCount(); i++) {
            checkedStates.add(i, false);
        }
    }

    /**
     * Rebinds a possibly recycled row on each call. Every visual property set in one branch is
     * reset in the other, so nothing leaks from the row's earlier position.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        RecordViewHolder holder;

        //inflater.inflate only if convertView is null
        if (convertView == null) {

            LayoutInflater inflater =
                    (LayoutInflater) context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.records_row, parent, false);

            holder = new RecordViewHolder();
            holder.title = convertView.findViewById(R.id.title_text);
            holder.distance = convertView.findViewById(R.id.distance_text);
            holder.duration = convertView.findViewById(R.id.duration_text);
            holder.date = convertView.findViewById(R.id.record_date);
            holder.checkBox = convertView.findViewById(R.id.chk);
            holder.container = convertView.findViewById(R.id.container);

            convertView.setTag(holder);
        } else holder = (RecordViewHolder) convertView.getTag();

        final RecordViewHolder finalHolder = holder;

        // Re-attached on each bind, because a recycled view must toggle the position it now shows,
        // captured here as final.
        holder.checkBox.setOnClickListener(view -> {

            // Toggle this position in the list of checked positions
            boolean found = false;
            for (int i = 0; i < checkedPositions.size(); i++) {
                if (position == (int) checkedPositions.get(i)) {
                    // The argument is the element itself (an Object), so this removes the matching
                    // value rather than treating it as an index.
                    checkedPositions.remove(checkedPositions.get(i));
                    found = true;
                    break;
                }
            }
            if (!found) checkedPositions.add(position);

            // CheckBox flips its checked state before calling the click listener, so this reads
            // the new state after the tap.
            if (finalHolder.checkBox.isChecked()) {
                checkedStates.set(position, true);
                finalHolder.container.setBackgroundResource(R.color.colorAccentDarker);
                finalHolder.distance.setTextColor(Color.parseColor("#d6caca"));
                finalHolder.duration.setTextColor(Color.parseColor("#d6caca"));
                finalHolder.date.setTextColor(Color.parseColor("#d6caca"));

            } else {
                checkedStates.set(position, false);
                finalHolder.container.setBackgroundResource(R.drawable.records_row_bkgrd);
                finalHolder.distance.setTextColor(Color.parseColor("#ffffff"));
                finalHolder.duration.setTextColor(Color.parseColor("#640faf"));
                finalHolder.date.setTextColor(Color.parseColor("#4b4b4b"));

            }
        });

        // The bounds check avoids reading past checkedStates if it has fewer entries than the rows
        // being shown.
        if (position < checkedStates.size()) {
            holder.checkBox.setChecked((boolean) checkedStates.get(position));
            if ((boolean) checkedStates.get(position)) {
                holder.container.setBackgroundResource(R.color.colorAccentDarker);
                holder.distance.setTextColor(Color.parseColor("#d6caca"));
                holder.duration.setTextColor(Color.parseColor("#d6caca"));
                holder.date.setTextColor(Color.parseColor("#d6caca"));

            } else {
                holder.container.setBackgroundResource(R.drawable.records_row_bkgrd);
                holder.distance.setTextColor(Color.parseColor("#ffffff"));
                holder.duration.setTextColor(Color.parseColor("#640faf"));
                holder.date.setTextColor(Color.parseColor("#4b4b4b"));

            }
        }

        // In selection mode the checkbox is widened to 50 dp and the date and duration are shifted
        // by 50 dp. At density 2.0 that is 100 px.
        if (RecordsActivity.isInSelectionMode) {
            float density = context.getResources().getDisplayMetrics().density;
            if (animateEntries) {
                // Ends the entry animation window half a second after the first animated row, so
                // later scrolling does not replay it.
                new Handler().postDelayed(() -> animateEntries = false, 500);
                Animation a = new ViewWidthAnimation(holder.checkBox, (int) (50f * density));
                a.setDuration(500);
                holder.checkBox.startAnimation(a);
                holder.date.animate().setDuration(500).translationX(50f * density);//record date
                holder.duration.animate().setDuration(500).translationX(50f * density); //record duration
            } else {
                ViewGroup.LayoutParams params = holder.checkBox.getLayoutParams();
                params.width = (int) (50f * density);
                holder.checkBox.setLayoutParams(params);
                holder.date.setTranslationX(50f * density); // record date
                holder.duration.setTranslationX(50f * density); // record duration
            }
        } else if (!RecordsActivity.restoreAdapter) {

            // Animate row when it is loaded for the first time
            convertView.setScaleX(0.3f);
            convertView.setScaleY(0.5f);
            convertView.animate().setDuration(350).scaleX(1).scaleY(1);
        }

        // Restoring starts each row in the open selection layout, then animates it closed. The
        // checkbox width shrinks to 1 px after 50 ms, and the texts slide back to 0 over 500 ms.
        if (RecordsActivity.restoreAdapter) {

            if (!animationPlayed) {

                //Animate
                float density = context.getResources().getDisplayMetrics().density;
                ViewGroup.LayoutParams params = holder.checkBox.getLayoutParams();
                params.width = (int) (50f * density);
                holder.checkBox.setLayoutParams(params);
                holder.date.setTranslationX(50f * density); // record date
                holder.duration.setTranslationX(50f * density); // record duration
                // After 500 ms both flags clear, so only rows bound within that window get the
                // collapse, and later binds fall back to the normal path.
                new Handler().postDelayed(() -> {
                    animationPlayed = true;
                    RecordsActivity.restoreAdapter = false;
                }, 500);
                new Handler().postDelayed(() -> {
                    Animation a = new ViewWidthAnimation(finalHolder.checkBox, 1);
                    a.setDuration(450);
                    finalHolder.checkBox.startAnimation(a);
                }, 50);
                holder.date.animate().setDuration(500).translationX(0);//record date
                holder.duration.animate().setDuration(500).translationX(0); //record duration
            }
        }

        // The arrays are indexed by the same position as titles, whose length sets getCount, so
        // each must be at least that long.
        holder.title.setText(titles[position]);
        holder.distance.setText(context.getString(R.string.distance) + ":" + distances[position]);
        holder.duration.setText(context.getString(R.string.Duration) + ":" + durations[position]);

        // Speeds of ten characters or fewer are shown as they are; anything longer is shown as
        // "Unknown".
        if (speeds[position].length() <= 10)
            holder.date.setText(context.getString(R.string.date) + ":" + speeds[position]);
        else
            holder.date.setText(context.getString(R.string.date) + ":" + "Unknown");

        return convertView;
    }

    /**
     * Caches the row's child views in the row's tag, so a recycled row skips the findViewById
     * lookups.
     */
    private static class RecordViewHolder {
        TextView title;
        TextView distance;
        TextView duration;
        TextView date;
        CheckBox checkBox;
        RelativeLayout container;
    }
}
