package com.gallalix.niksgps;

import android.view.MotionEvent;
import android.view.View;

class PressFadeHelper {
    /**
     * Fades the view to half opacity while pressed and restores it on release or cancel.
     */
    PressFadeHelper applyPressFade(View view) {
        view.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    v.animate().setDuration(250).alpha(0.5f);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    v.animate().setDuration(250).alpha(1);
                    break;
            }
            // Returning false leaves the event unconsumed, so the view's own click handling still
            // runs.
            return false;
        });
        return new PressFadeHelper();
    }
}
