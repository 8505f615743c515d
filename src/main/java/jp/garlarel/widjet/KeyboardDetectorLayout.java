/*
 * Detects a software keyboard from height changes between measure passes. onMeasure stores the
 * difference between the current height and the newly proposed height, then posts a runnable.
 * Later, on the UI thread, that runnable tells every listener "shown" or "hidden" depending on the
 * sign and size of the difference.
 */
package jp.garlarel.widjet;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;

import jp.garlarel.api.AppUtils;

public class KeyboardDetectorLayout extends FrameLayout {

    private ArrayList<KeyboardListener> keyboardListeners = new ArrayList<>();
    /**
     * Written by onMeasure and read later by the posted runnable, so a newer measure pass can
     * change it before the runnable runs.
     */
    private int keyboardHeightDiff;

    public KeyboardDetectorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private Runnable keyboardCheckRunnable = new Runnable() {
        @Override
        public void run() {

            // A positive difference means the proposed height is smaller than the current one.
            // Only differences larger than dpToPx(160) in either direction fire callbacks; smaller
            // changes notify no one.
            if (keyboardHeightDiff > AppUtils.dpToPx(getContext(), 160)) {
                for (KeyboardListener keyboardListener : keyboardListeners) {
                    keyboardListener.onKeyboardShown();
                }
            } else if (keyboardHeightDiff < -AppUtils.dpToPx(getContext(), 160)) {
                for (KeyboardListener keyboardListener : keyboardListeners) {
                    keyboardListener.onKeyboardHidden();
                }
            }
        }
    };

    public void addListener(KeyboardListener listener) {
        keyboardListeners.add(listener);
    }

    public void clearListeners() {
        keyboardListeners.clear();
    }

    public void removeListener(KeyboardListener listener) {
        keyboardListeners.remove(listener);
    }

    // 高さの変化からキーボードの表示・非表示を判定
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (keyboardListeners == null) {
            return;
        }

        final int actualHeight = getHeight();
        final int proposedheight = MeasureSpec.getSize(heightMeasureSpec);
        // Example: a current height of 1800 and a proposed height of 1000 give 800. If dpToPx(160)
        // is 480, listeners get onKeyboardShown.
        final int diff = actualHeight - proposedheight;

        // A height of 0 means no layout yet, so there is nothing to compare with.
        if (diff == 0 || actualHeight == 0) {
            return;
        }

        keyboardHeightDiff = diff;

        // Posting defers the callbacks until after the current measure pass. getHandler() returns
        // a handler only while the view is attached to a window.
        getHandler().post(keyboardCheckRunnable);
    }

    public interface KeyboardListener {
        void onKeyboardShown();
        void onKeyboardHidden();
    }
}
