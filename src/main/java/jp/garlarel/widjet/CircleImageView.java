/*
 * Draws the view's bitmap as a circle: onDraw crops the bitmap to a centred square, scales it to
 * the canvas's shorter side and paints a circle with a clamped BitmapShader. The width of that
 * square is stored in _diameter, which the measure helpers fall back to when the parent gives no
 * size limit. Measuring before the first draw therefore uses a diameter of 0.
 */
package jp.garlarel.widjet;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

// 丸画像対応のImageView派生クラス
public class CircleImageView extends androidx.appcompat.widget.AppCompatImageView {

  /**
   * Anti-aliased paint shared by every draw; onDraw replaces its shader each time, so it keeps no
   * state between draws apart from the latest shader.
   */
  private Paint _paint;
  /**
   * Written in onDraw and read only by the measure helpers, under UNSPECIFIED specs; it stays 0
   * until the first draw that reaches the end of onDraw.
   */
  private int _diameter;

  public CircleImageView(Context context, AttributeSet attrs) {

    super(context, attrs);
    _paint = new Paint();
    _paint.setAntiAlias(true);
  }

  public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    _paint = new Paint();
    _paint.setAntiAlias(true);
  }

  /**
   * Returns the input itself when it is already square; otherwise it returns a new ARGB_8888
   * bitmap with the longer side trimmed equally on both ends. For 300x200, squareSize is 200 and
   * the bitmap is drawn at x = -50, which drops 50 px from each side.
   */
  private Bitmap cropToSquare(Bitmap bitmap) {

    if (bitmap.getWidth() == bitmap.getHeight()) {
      return bitmap;
    }

    // 短い辺を正方形の大きさにする
    final int squareSize = Math.min(bitmap.getWidth(), bitmap.getHeight());

    final Bitmap squaredBitmap = Bitmap.createBitmap(squareSize, squareSize, Bitmap.Config.ARGB_8888);

    // 正方形の範囲内に画像を収める
    final Canvas squareCanvas = new Canvas(squaredBitmap);
    // The offset is integer division before the float conversion, so it truncates toward zero: 301
    // wide by 200 high gives -101 / 2 = -50.
    final float squareX = (bitmap.getWidth() > squareSize)? (squareSize - bitmap.getWidth()) / 2 : 0;
    final float squareY = (bitmap.getHeight() > squareSize)? (squareSize - bitmap.getHeight()) / 2 : 0;
    squareCanvas.drawBitmap(bitmap, squareX, squareY, null);

    return squaredBitmap;
  }

  // 縦のサイズを計算
  private int measureHeight(int measureSpec) {

    int mode = MeasureSpec.getMode(measureSpec);
    int size = MeasureSpec.getSize(measureSpec);

    if (mode != MeasureSpec.EXACTLY && mode != MeasureSpec.AT_MOST) {
      size = _diameter;
    }

    // The measured height is always 2 px more than the chosen size, so the view is 2 px taller
    // than it is wide under matching specs.
    return size + 2;
  }

  // 横のサイズを計算
  private int measureWidth(int measureSpec) {

    int mode = MeasureSpec.getMode(measureSpec);
    int size = MeasureSpec.getSize(measureSpec);

    if (mode != MeasureSpec.EXACTLY && mode != MeasureSpec.AT_MOST) {
      size = _diameter;
    }

    return size;
  }

  @Override
  protected void onDraw(Canvas canvas) {

    // The drawable must be a BitmapDrawable, because the cast runs before the null check.
    BitmapDrawable drawable = (BitmapDrawable) getDrawable();
    if (drawable == null) {
      return;
    }

    int smallestWidth;

    if (getWidth() == 0 || getHeight() == 0) {
      return;
    }

    Bitmap fullSizeBitmap = drawable.getBitmap();
    if (fullSizeBitmap == null) {
      return;
    }

    // 正方形にする
    Bitmap squareBitmap = cropToSquare(fullSizeBitmap);

    // 最小サイズを探す
    smallestWidth = canvas.getWidth();

    if (canvas.getHeight() < smallestWidth) {
      smallestWidth = canvas.getHeight();
    }

    _diameter = smallestWidth;

    // 丸いShaderを作成
    BitmapShader shader = new BitmapShader(Bitmap.createScaledBitmap(squareBitmap, smallestWidth, smallestWidth, false),
        Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

    _paint.setShader(shader);

    // 丸く描画
    canvas.drawCircle(smallestWidth / 2, smallestWidth / 2, smallestWidth / 2 - 1, _paint);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
  }
}
