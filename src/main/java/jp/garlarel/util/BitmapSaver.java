/*
 * Writes a bitmap to top.png in the app's private files as a lossless PNG of a mutable ARGB_8888
 * copy, then recycles the copy and closes the stream. Errors are caught and not rethrown.
 */
package jp.garlarel.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;

public class BitmapSaver {

    public static void saveTopImage(Bitmap bitmap, Context context, ImageView imageView) {
        BufferedOutputStream bos = null;
        Bitmap workBitmap = null;

        try {
            // MODE_PRIVATE replaces any earlier top.png.
            bos = new BufferedOutputStream(context.openFileOutput("top.png", Context.MODE_PRIVATE));
            // Compressing a copy leaves the caller's bitmap untouched, so it can still be
            // displayed.
            workBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            workBitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {

        } finally {
            if ( workBitmap != null && workBitmap != null && !workBitmap.isRecycled()) {
                try {
                    workBitmap.recycle();
                } catch (Exception e) {

                }
            }
            try {
                bos.close();
            } catch (Exception e) {

            }
        }
    }

}
