/*
 * ListView that, unless its height is EXACTLY, measures its height as the sum of its items'
 * heights plus dividers. It inflates and measures up to 99 items from the adapter, and caps the
 * sum at the spec size under AT_MOST.
 */
package jp.garlarel.widjet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class MeasuredListView extends ListView {

  public MeasuredListView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    int mode = MeasureSpec.getMode(heightMeasureSpec);
    int size = MeasureSpec.getSize(heightMeasureSpec);

    int height = 0;

    // With an EXACTLY spec, the height from the super call is kept.
    if (mode == MeasureSpec.EXACTLY) {
      height = getMeasuredHeight();
    } else {

      // リストのアイテムを算出
      ListAdapter adapter = getAdapter();
      int totalHeight = 0;
      if (adapter != null && !adapter.isEmpty()) {

        int i = 0;

        for (i = 0; i < adapter.getCount(); i++) {

          // 処理件数チェック
          if (i >= 99) {
            break;
          }
          // Each item is created with no recycled view and measured with the list's own specs.
          View listItem = adapter.getView(i, null, this);
          if (listItem instanceof ViewGroup) {
            listItem.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
          }

          listItem.measure(widthMeasureSpec, heightMeasureSpec);
          totalHeight += listItem.getMeasuredHeight();
        }

        // The divider height is counted once per measured item: 3 items of 50 px with 2 px
        // dividers give 150 + 6 = 156. i stops at the item count or at 99.
        totalHeight = totalHeight + (this.getDividerHeight() * i);
      }

      height = totalHeight;

      // Under UNSPECIFIED the full sum is used; under AT_MOST 156 in a 120 spec becomes 120.
      if (mode == MeasureSpec.AT_MOST) {
        if (totalHeight > size) {
          height = size;
        }
      }
    }

    setMeasuredDimension(getMeasuredWidth(), height);
  }
}
