/*
 * A HorizontalScrollView that keeps the standard touch scrolling. On a window focus change, it
 * takes its first child as its child layout if none was set. getCurrentIndex returns currentIndex,
 * which starts at zero.
 */
package jp.garlarel.widjet;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public class SwipeView extends HorizontalScrollView {
    /**
     * Package-visible index, starting at 0.
     */
    int currentIndex = 0;
    private LinearLayout childLayout;

    public SwipeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Touch handling is left entirely to the scroll view.
        motionEvent.getAction();
        return super.onTouchEvent(motionEvent);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Runs on every focus change until a layout is held; if there is no child yet, getChildAt
        // returns null and the next focus change tries again.
        if(childLayout == null) setChildLayout(null);
    }

    public void setChildLayout(LinearLayout childLayout) {
        this.childLayout = childLayout;
        // A null argument falls back to the first child, which must then be a LinearLayout or the
        // cast throws ClassCastException.
        if(childLayout == null) this.childLayout = (LinearLayout) getChildAt(0);
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display disp = wm.getDefaultDisplay();
        Point size = new Point();
        disp.getSize(size);

        new GestureDetector(getContext(), gestureListener);
    }

    private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener(){

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent motionEvent) {
            return true;
        }
    };
}
