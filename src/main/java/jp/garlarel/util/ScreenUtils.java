/*
 * Screen-size helpers: converting dp to pixels with the display density, reading the default
 * display's size, and classing a device as a tablet when its width is at least 600dp.
 */
package jp.garlarel.util;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

import java.math.BigDecimal;

public class ScreenUtils {

    public static int dpToPx(Context context, int dp){
        float density = context.getResources().getDisplayMetrics().density;
        try {
            // Float.toString keeps the short decimal form of the density, so the product is exact:
            // 2.625 × 600 = 1575; ROUND_HALF_UP then rounds 1.5 × 7 = 10.5 up to 11.
            BigDecimal decimalDensity = new BigDecimal(Float.toString(density));
            BigDecimal decimalDp = new BigDecimal(Integer.toString(dp));
            BigDecimal decimalPx = decimalDensity.multiply(decimalDp);
            return decimalPx.setScale(0, BigDecimal.ROUND_HALF_UP).intValueExact();
        } catch (Exception e) {
            // If the exact path throws, the product is truncated toward zero instead, so 10.5
            // becomes 10.
            return (int) (dp * density);
        }
    }

    public static Point getScreenSize(Context context) {
        Point point = new Point();
        try {
            WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
            Display disp = wm.getDefaultDisplay();
            disp.getSize(point);
        } catch (Exception e) {
            // On failure the point stays at (0, 0), which makes isTablet return false.
            Logger.logException(e);
        }
        return point;
    }

    public static boolean isTablet(Context context) {
        Point point = getScreenSize(context);
        int tabletSizeWidth = dpToPx(context, 600);
        // Both sides are in pixels; the width comes from the display's current size, so the result
        // can depend on the rotation.
        if (point.x >= tabletSizeWidth) {
            return true;
        }
        return false;
    }

}
