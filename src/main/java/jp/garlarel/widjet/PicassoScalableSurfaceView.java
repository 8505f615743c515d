/*
 * Surface view that loads a bitmap through Picasso by acting as its own Target. loadImage stores
 * the resolved placeholder and error resource ids in fields. The Picasso callbacks later decode
 * those ids into bitmaps themselves and ignore the drawables Picasso passes in. Both constructors
 * start with scaling locked, and only a successful load unlocks it, so placeholder and error
 * images never scale.
 */
package jp.garlarel.widjet;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import jp.garlarel.util.Logger;

public class PicassoScalableSurfaceView extends ScalableSurfaceView implements Target {

    private Context context;
    private int placeholderResId;
    private int errorResId;

    public PicassoScalableSurfaceView(Context context, int backgroundColor, int bitmap) {
        super(context, backgroundColor, bitmap);
        this.context = context;
        scalingLocked = true;
    }

    public PicassoScalableSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        scalingLocked = true;
    }

    @Override
    public void onPrepareLoad(final Drawable placeHolderDrawable) {
        // A zero id means no placeholder was ever resolved; the current bitmap is then left as it
        // is.
        if (context != null && placeholderResId > 0) {
            final Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), placeholderResId);
            setBitmap(bmp);
        }
    }

    @Override
    public void onBitmapFailed(final Exception e, final Drawable errorDrawable) {
        if (context != null && errorResId > 0) {
            final Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), errorResId);
            setBitmap(bmp);
        }
    }

    @Override
    public void onBitmapLoaded(final Bitmap bitmap, final Picasso.LoadedFrom from) {
        Logger.logInfo("loaded size : W:" + this.bitmap.getWidth() + " H:" + this.bitmap.getHeight());
        // The new bitmap is set before scaling is unlocked, so the loaded image is the first one
        // allowed to scale.
        setBitmap(bitmap);
        setScalingLocked(false);
    }

    public void loadImage(String url, int placeholderResid, int errorResid) {

        Logger.logInfo("start load :" + url);

        RequestCreator re;
        // Either id stands in for the missing one: placeholder 0 with error 5 gives 5 for both,
        // and placeholder 7 with error 0 gives 7 for both. When both are 0, Picasso gets no
        // placeholder or error, and the fields keep what an earlier call set.
        if (placeholderResid > 0 || errorResid > 0) {
            if (placeholderResid <= 0) {
                placeholderResId = errorResid;
                errorResId = errorResid;
            } else {
                placeholderResId = placeholderResid;
                if (errorResid <= 0) {
                    errorResId = placeholderResid;
                } else {
                    errorResId = errorResid;
                }
            }

            re = Picasso.get().load(url);
            re.placeholder(placeholderResId);
            re.error(errorResId);

        } else {
            re = Picasso.get().load(url);
        }
        re.into(this);
    }
}
