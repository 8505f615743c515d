/*
 * A spinner that tracks whether its dropdown is open and reports opening and closing to an
 * optional SpinnerEventsListener. performClick marks it open. onWindowFocusChanged treats the
 * window regaining focus, which happens when the popup goes away, as the close. It also redirects
 * the starting selection: when the current item equals default_position at click time, the
 * selection moves to move_position before the dropdown opens.
 */
package jp.garlarel.util;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSpinner;

public class CustomSpinner extends AppCompatSpinner {

    private boolean opened = false;
    private SpinnerEventsListener spinnerEventsListener;
    private int default_position = 0;
    private int move_position = 0;


    public boolean isOpened() {
        return opened;
    }

    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void dismissSpinner() {
        opened = false;
        if (spinnerEventsListener != null) {
            spinnerEventsListener.onClose();
        }
    }

    public int getDefault_position() {
        return default_position;
    }

    public int getMove_position() {
        return move_position;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (isOpened() && hasFocus)
            dismissSpinner();
    }

    @Override
    public boolean performClick() {

        opened = true;
        // Example: with default 0 and move 5, opening while item 0 is selected selects item 5; any
        // other selection is left alone.
        if (this.getSelectedItemPosition() == default_position) {
            this.setSelection(move_position);
        }
        if (spinnerEventsListener != null) {
            spinnerEventsListener.onOpen();
        }
        return super.performClick();
    }

    public void setDefault_position(int default_position) {
        this.default_position = default_position;
    }

    public void setIs_change(boolean changed) {
    }

    public void setMove_position(int move_position) {
        this.move_position = move_position;
    }

    public void setSpinnerEventsListener(SpinnerEventsListener spinnerEventsListener) {
        this.spinnerEventsListener = spinnerEventsListener;
    }


    public interface SpinnerEventsListener {
        void onOpen();

        void onClose();
    }
}
