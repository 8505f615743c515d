/*
 * LinearLayout that caps its measured width and height at maximums taken from styled attributes.
 * onMeasure shrinks the size in each incoming spec when it exceeds the cap, keeps the spec's mode,
 * and then lets LinearLayout measure as usual.
 */
package jp.garlarel.widjet;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import jp.garlarel.resources.ResourceIds;

public class LimitedLinearLayout extends LinearLayout {

    private final int maxWidth;
    private final int maxHeight;

    public LimitedLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Index 1 of ResourceIds.limitedLinearLayoutAttrs is the max width and index 0 the max
        // height; 0 or absent means no limit.
        TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.limitedLinearLayoutAttrs);

        maxWidth = a.getDimensionPixelSize(1, 0);
        maxHeight = a.getDimensionPixelSize(0, 0);

        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        if (maxWidth > 0 && maxWidth < widthSize) {
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            // Only the size is replaced: AT_MOST 1080 with maxWidth 600 becomes AT_MOST 600, and
            // EXACTLY 1080 becomes EXACTLY 600.
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, widthMode);
        }

        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        if (maxHeight > 0 && maxHeight < heightSize) {
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, heightMode);
        }

        // Specs already at or below the caps reach LinearLayout unchanged.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
