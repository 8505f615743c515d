/*
 * ViewPager whose height follows its width at about 3:2, shrunk to the first page's measured
 * height when that is shorter. It ignores touches while it has no pages.
 */
package jp.garlarel.widjet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class RentListPager extends ViewPager {

    public RentListPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Touches pass through only when the current item is 0 and no page views exist; once any
        // page is attached, the pager handles them.
        if (getCurrentItem() <= 0 && getChildCount() <= 0) {
            return false;
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        if (getCurrentItem() <= 0 && getChildCount() <= 0) {
            return false;
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                performClick();
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int w = getMeasuredWidth();
        // Integer division runs before Math.round, so the height rounds down: a width of 1000
        // gives 333 * 2 + 2 = 668.
        int h = Math.round(w / 3 * 2) + 2;

        setMeasuredDimension(w, h);

        int pageW = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
        int pageH = h;

        // Let the first page decide the height, capped at the 3:2 height
        if (getChildCount() > 0) {
            View v = getChildAt(0);
            v.measure(pageW, MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST));
            pageH = v.getMeasuredHeight();
        }

        // This second measure, with an exact height, replaces the dimension set above; with no
        // children, pageH stays at the 3:2 value.
        super.onMeasure(pageW, MeasureSpec.makeMeasureSpec(pageH, MeasureSpec.EXACTLY));
    }
}
