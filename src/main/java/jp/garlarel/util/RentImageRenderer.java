/*
 * Draws a PinIcon showing a rent's formatted fee and favourite state into a new transparent bitmap
 * at the view's natural size. The passed view is modified and keeps these values after the call.
 */
package jp.garlarel.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import jp.garlarel.model.Rent;
import jp.garlarel.widjet.PinIcon;

public class RentImageRenderer {
    //家賃PinIcon Bitmap化
    public static Bitmap renderRentView(PinIcon pinIcon, Rent rent, boolean isFav) {
        pinIcon.setRentFee(rent.formattedRentalFee());
        pinIcon.setFavChecked(isFav);
        final int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // UNSPECIFIED lets the view choose its own size, and layout then positions it, which draw
        // needs. A zero measured size would make createBitmap throw.
        pinIcon.measure(widthSpec, heightSpec);
        final int width = pinIcon.getMeasuredWidth();
        final int height = pinIcon.getMeasuredHeight();
        pinIcon.layout(0, 0, width, height);
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.TRANSPARENT);
        final Canvas canvas = new Canvas(bitmap);
        pinIcon.draw(canvas);
        return bitmap;
    }

}
