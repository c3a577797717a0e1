/*
 * A standard Animation that recomputes and applies the view's layout width on each frame.
 */
package com.gallalix.niksgps;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

// Animates a view's width from its current width to a target width
public class ViewWidthAnimation extends Animation {
    private final int targetWidth;
    private final View view;
    private final int startWidth;

    ViewWidthAnimation(View view, int targetWidth) {
        this.view = view;
        this.targetWidth = targetWidth;
        // The start width is taken when the object is built, so a view that has not been laid out
        // yet reports 0 and grows from 0.
        this.startWidth = view.getWidth();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
        // Linear blend with truncation. Example: start 100, target 300, interpolatedTime 0.5 gives
        // 200. requestLayout then applies the new width.
        this.view.getLayoutParams().width = this.startWidth + ((int) ((this.targetWidth - this.startWidth) * interpolatedTime));
        this.view.requestLayout();
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
    }
}
