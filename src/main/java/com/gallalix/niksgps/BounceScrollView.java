/*
 * ScrollView subclass that lets vertical over-scroll reach a fixed 200dp, turned into pixels once
 * when the view is built.
 */
package com.gallalix.niksgps;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class BounceScrollView extends ScrollView {
    private int bounceDistance;
    private final Context context;

    public BounceScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        updateBounceDistance();
    }

    private void updateBounceDistance() {
        Resources resources = this.context.getResources();
        // Turns dp into px with the screen density. Example: density 2.0 gives 400 px; the cast
        // truncates any fraction.
        this.bounceDistance = (int) (resources.getDisplayMetrics().density * 200.0f);
    }

    // Allows vertical over-scroll up to 200dp for a bounce effect
    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrolX, int maxOverScrollY, boolean isTouchEvent) {
        // Only the vertical limit is replaced; the horizontal limit passes through unchanged.
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrolX, this.bounceDistance, isTouchEvent);
    }
}
