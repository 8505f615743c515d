/*
 * Image view that chooses CENTER_CROP or FIT_CENTER from its bitmap's shape at every draw, unless
 * scaling has been locked with setScaleLocked.
 */
package jp.garlarel.widjet;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RentListImageView extends ImageView32 {
    private boolean scaleLocked = false;

    public RentListImageView(Context context) {
        super(context);
    }

    public RentListImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RentListImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Only BitmapDrawable content works here: any other drawable type makes the cast throw,
        // and a null drawable skips drawing entirely.
        BitmapDrawable bd = (BitmapDrawable) getDrawable();
        if (bd == null) {
            return;
        }

        if (!scaleLocked) {
            Bitmap bm = bd.getBitmap();
            if (bm == null) {
                return;
            }

            int wd = bm.getWidth();
            int h = bm.getHeight();

            // The +2 lets a bitmap up to two pixels taller than it is wide still count as not
            // tall: 300x302 is cropped, and 300x303 fits inside.
            setScaleType(h <= wd + 2 ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setScaleLocked(boolean locked) {
        this.scaleLocked = locked;
    }
}
