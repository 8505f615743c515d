/*
 * A footer button that inflates its layout into itself and shows a room-count label; it is dimmed
 * and not clickable when the count is zero or less. setCountText shows the count, or a fixed
 * over-300 text above 300. refreshCountText swaps in a text without a number and enables the
 * button again.
 */
package jp.garlarel.widjet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.garlarel.goodroom_android.R;

public class SearchButton extends RelativeLayout {

    /**
     * Starts above 300, so refreshCountText picks the over-300 text before any count is set.
     */
    private int count = 301;
    private TextView countView;

    public SearchButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateView(context);
    }

    private void inflateView(Context context){
        LayoutInflater inflater = LayoutInflater.from(context);
        View inflateView = inflater.inflate(R.layout.search_footer_btn_go_search, this);
        countView = inflateView.findViewById(R.id.countView);
    }

    public void refreshCountText(){
        // Re-enables and undims the button whatever the last count was.
        setClickable(true);
        if(count > 300) {
            countView.setText("...件以上のお部屋を表示");
        } else {
            countView.setText("...件のお部屋を表示");
        }
    }

    @Override
    public void setClickable(boolean enable) {
        super.setClickable(enable);
        // Half opacity on the count text marks the disabled state.
        countView.setAlpha(enable?1.0f:0.5f);
    }

    public void setCountText(int count){
        if(count > 300) {
            countView.setText("300件以上のお部屋を表示");
        } else {
            countView.setText(count + "件のお部屋を表示");
        }
        this.count = count;
        // Counts of 0 or below disable the button; 301 shows the capped text but stays enabled.
        setClickable(count > 0);
    }
}
