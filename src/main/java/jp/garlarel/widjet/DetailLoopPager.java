/*
 * Loop pager that sizes itself to a 4:3 box and then takes its height from its first child's
 * measured height.
 */
package jp.garlarel.widjet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class DetailLoopPager extends LoopViewPager {

  public DetailLoopPager(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    // 標準の横縦幅
    int width = getMeasuredWidth();
    // Integer division comes first, so 1080 gives 812 and 1001 gives 250 × 3 + 2 = 752.
    int height = Math.round((width / 4) * 3) + 2;

    setMeasuredDimension(width, height);

    // This spec carries the width, with EXACTLY mode, and is used for the child's width and the
    // pager's second pass.
    int childHeightSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);

    int adapterChildHeight = height;
    if (getChildCount() > 0) {
      View child = getChildAt(0);
      child.measure(childHeightSpec, View.MeasureSpec.makeMeasureSpec(adapterChildHeight, View.MeasureSpec.AT_MOST));
      adapterChildHeight = child.getMeasuredHeight();
    }

    // The second pass measures the pager with exactly the first child's height, capped at the 4:3
    // height. With no children it uses the 4:3 height itself.
    super.onMeasure(childHeightSpec, View.MeasureSpec.makeMeasureSpec(adapterChildHeight, View.MeasureSpec.EXACTLY));
  }
}
