/*
 * A ViewPager whose height follows its width. It first takes a 4:3 landscape box, then shrinks to
 * what its first child needs inside that box.
 */
package jp.garlarel.widjet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class TopResizeViewPager extends ViewPager {

    public TopResizeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = this.getMeasuredWidth();
        // Integer division comes first, so a width of 1081 gives 270 × 3 + 2 = 812.
        int preferredHeight = Math.round(width / 4 * 3) + 2;
        setMeasuredDimension(width, preferredHeight);

        int newSpecWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        if(getChildCount() > 0) {
            View view = this.getChildAt(0);
            // The first child is measured at the exact width and at most the 4:3 height, and its
            // measured height becomes the pager's exact height. Without children the 4:3 height is
            // kept.
            view.measure(newSpecWidth, MeasureSpec.makeMeasureSpec(preferredHeight, MeasureSpec.AT_MOST));
            preferredHeight = view.getMeasuredHeight();
        }
        super.onMeasure(newSpecWidth, MeasureSpec.makeMeasureSpec(preferredHeight, MeasureSpec.EXACTLY));
    }
}
