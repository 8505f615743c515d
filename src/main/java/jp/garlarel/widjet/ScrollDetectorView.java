/*
 * A ScrollView that checks its first child's position on each scroll change and reports to two
 * optional listeners. One fires while the bottom of the viewport is within a margin of the child's
 * end. The other fires when a fixed threshold is crossed, either by the viewport's top in either
 * direction or by its bottom going down.
 */
package jp.garlarel.widjet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * スクロール位置を観察するためのScrollView
 */
public class ScrollDetectorView extends ScrollView {

    /**
     * Pixel position in the scrolled content, compared with the top and the bottom of the
     * viewport.
     */
    private int scrollInOutThreshold = 0;
    private OnScrollInOutListener scrollInOutListener;

    /**
     * How close to the end of the child still counts as the bottom.
     */
    private int scrollBottomMargin = 0;
    private OnScrollToBottomListener scrollToBottomListener;

    public ScrollDetectorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ScrollDetectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        View view = getChildAt(0);
        if (view == null) return;

        // Fires on every scroll change within the margin, not just once: a 3000-pixel child in a
        // 1000-pixel view with margin 100 fires at any t of 1900 or more.
        if (t + getHeight() >= view.getHeight() - scrollBottomMargin) {
            if (scrollToBottomListener != null) {
                scrollToBottomListener.onScrolledToBottom(this);
            }
        }

        // The bottom listener has already been served, so it works without this one.
        if(scrollInOutListener == null) return;

        // The viewport's bottom is tracked only going down; a crossing needs the old bottom at or
        // above the threshold and the new one past it.
        if (oldt + getHeight() <= scrollInOutThreshold && t + getHeight() > scrollInOutThreshold) {
            scrollInOutListener.onViewportBottomCrossed(this, t);
        }
        // Landing exactly on the threshold fires neither event, while leaving it fires the event
        // for the direction of travel.
        if (oldt <= scrollInOutThreshold && t > scrollInOutThreshold) {
            scrollInOutListener.onThresholdCrossedDown(this, t);
        }
        if (oldt >= scrollInOutThreshold && t < scrollInOutThreshold) {
            scrollInOutListener.onThresholdCrossedUp(this, t);
        }
    }

    /**
     * 最下部までスクロールしたと判定するための、画面の最下部分マージンを設定する
     * @param margin 画面ピクセルでのマージン
     */
    public void setScrollBottomMargin(int margin) {
        this.scrollBottomMargin = margin;
    }
    public void setScrollInOutListener(OnScrollInOutListener listener){
        this.scrollInOutListener = listener;
    }

    /**
     * スクロールの判定位置を設定する
     * @param threshold スクロールしている実際の上端からのピクセル位置
     */
    public void setScrollInOutThreshold(int threshold){
        this.scrollInOutThreshold = threshold;
    }

    public void setScrollToBottomListener(OnScrollToBottomListener listener){
        this.scrollToBottomListener = listener;
    }

    public interface OnScrollToBottomListener {
        void onScrolledToBottom(ScrollDetectorView view);
    }
    public interface OnScrollInOutListener {
        void onThresholdCrossedUp(ScrollDetectorView view, int to);
        void onThresholdCrossedDown(ScrollDetectorView view, int to);
        void onViewportBottomCrossed(ScrollDetectorView view, int to);
    }

}
