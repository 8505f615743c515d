/*
 * Holds a rounded-rectangle Path sized to the view, recomputed on every size change and on each
 * new radius. dispatchDraw applies it as a clip around child drawing alone. The layout's
 * background is painted earlier in the draw pass, so its corners stay square; only the children
 * are rounded.
 */
package jp.garlarel.widjet;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import jp.garlarel.resources.ResourceIds;

/**
 * Clips all children to a rounded rectangle. The radius comes from index 0 of
 * ResourceIds.roundClipAttrs and defaults to 0.
 */
public class RoundClipLinearLayout extends LinearLayout {

    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    private int cornerRadius;

    public RoundClipLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundClipLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.roundClipAttrs, defStyleAttr, 0);
        cornerRadius = a.getDimensionPixelSize(0, 0);
        a.recycle();
    }

    private void updateClipPath() {
        clipPath.reset();
        clipPath.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
        clipPath.close();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The clip is undone by restoreToCount right after the children draw, so later drawing
        // such as the foreground is not clipped.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(save);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The rect starts at 0,0 in the view's own coordinates: a 480x120 layout clips to 0,0
        // through 480,120.
        bounds.set(0, 0, w, h);
        updateClipPath();
    }

    public void setCornerRadius(int radius) {
        // Takes pixels, matching the attribute; passing the current value does nothing, otherwise
        // the path is rebuilt and the view redrawn.
        if (cornerRadius != radius) {
            cornerRadius = radius;
            updateClipPath();
            invalidate();
        }
    }
}
