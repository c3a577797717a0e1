/*
 * Turns touches on a view into swipe callbacks by feeding each event to a GestureDetector, whose
 * fling handler picks a direction. Subclasses must handle left and right swipes; up and down are
 * optional no-ops.
 */
package app.dialog;

import android.content.Context;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public abstract class SwipeTouchListener implements View.OnTouchListener {
    Context context;
    private final GestureDetector gestureDetector;

    private final class FlingListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();
                // The larger displacement picks the axis, with ties going vertical. A swipe then
                // needs more than 100 px of travel and more than 100 px/s on that axis. For
                // example, diffX -150, diffY 40 and velocityX -800 call onSwipeLeft.
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    if (Math.abs(diffX) > 100.0f && Math.abs(velocityX) > 100.0f) {
                        if (diffX > 0.0f) {
                            SwipeTouchListener.this.onSwipeRight();
                        } else {
                            SwipeTouchListener.this.onSwipeLeft();
                        }
                        return true;
                    }
                } else if (Math.abs(diffY) > 100.0f && Math.abs(velocityY) > 100.0f) {
                    if (diffY > 0.0f) {
                        SwipeTouchListener.this.onSwipeDown();
                    } else {
                        SwipeTouchListener.this.onSwipeUp();
                    }
                    return true;
                }
                return false;
            } catch (Exception e) {
                // Any exception is logged and the fling is reported as unhandled.
                Log.e("AppTag", "onFling: ", e);
                return false;
            }
        }
    }

    public SwipeTouchListener(Context context) {
        this.context = context;
        this.gestureDetector = new GestureDetector(context, new FlingListener());
    }

    public abstract void onSwipeLeft();

    public abstract void onSwipeRight();

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean isGestureResponded = this.gestureDetector.onTouchEvent(event);
        // A touch that ended without a swipe is passed on as a click.
        if (event.getAction() == MotionEvent.ACTION_UP && !isGestureResponded) {
            v.performClick();
            return true;
        }
        return isGestureResponded;
    }

    public void onSwipeUp() {
    }

    public void onSwipeDown() {
    }
}
