/*
 * Image view whose height follows a width-to-height ratio chosen by a styled attribute. In width
 * mode 2 the width is also replaced by a per-column cell width computed from the display width and
 * density. onMeasure takes the default measurement, optionally swaps the width, and then sets
 * height = width × factor. The ratio type, width mode and column count are read once in the
 * constructor.
 */
package jp.garlarel.widjet;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Display;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatImageView;

import java.math.BigDecimal;

import jp.garlarel.resources.ResourceIds;

public class CustomImageView extends androidx.appcompat.widget.AppCompatImageView {

  // 縦横比率のタイプ
  private int sizeRatioType;

  // 横サイズのタイプ
  private int widthMode;

  // 列の数
  private int columnCount;

  //--------------------------------------------------------------
  //
  // コンストラクタ
  //
  //--------------------------------------------------------------

  public CustomImageView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public CustomImageView(Context context, AttributeSet attrs, int defStyleAttr) {

    super(context, attrs, defStyleAttr);

    // Indexes refer to ResourceIds.customImageViewAttrs: 0 is the width mode, 1 the column count, 2
    // the ratio type; each defaults to 1.
    TypedArray typedArray = context.obtainStyledAttributes(attrs, ResourceIds.customImageViewAttrs, defStyleAttr, 0);
    // Ratio types other than 2 and 3 give a 1:1 factor, and any width mode other than 2 keeps the
    // default width.
    sizeRatioType = typedArray.getInt(2, 1);
    widthMode = typedArray.getInt(0, 1);
    columnCount = typedArray.getInt(1, 1);

    typedArray.recycle();
  }

  //--------------------------------------------------------------
  //
  // 自分自身のメソッド
  //
  //--------------------------------------------------------------

  // セルの横幅を取得
  private int getCellWidth() {

    // Converts the display width to dp, subtracts fixed and per-column spacing, divides by the
    // column count and converts back to px. For 1080 px at density 3.0 with 2 columns: 360.000 −
    // 24 − 8 − 32 = 296, then ÷ 2 = 148.000, then × 3.0 = 444.
    WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
    Display display = windowManager.getDefaultDisplay();
    Point size = new Point();
    display.getSize(size);

    int dispWidth = size.x;
    float density = getResources().getDisplayMetrics().density;

    BigDecimal denseBd = new BigDecimal(Float.toString(density));
    BigDecimal dispWidthBd = new BigDecimal(Integer.toString(dispWidth));

    // dp単位の幅を算出
    dispWidthBd = dispWidthBd.divide(denseBd, 3, BigDecimal.ROUND_HALF_UP);
    // Spacing grows by 16 dp per column.
    BigDecimal columCountPadding = new BigDecimal(columnCount * 16);
    BigDecimal rightPadding = new BigDecimal(24);
    BigDecimal scrollBarBd = new BigDecimal(8);

    BigDecimal spanWidth = dispWidthBd.subtract(rightPadding).subtract(scrollBarBd).subtract(columCountPadding);
    // The quotient is rounded to 3 places, and columnCount must be nonzero.
    spanWidth = spanWidth.divide(new BigDecimal(columnCount), 3, BigDecimal.ROUND_HALF_UP).multiply(denseBd);

    // The cast truncates any fractional pixels, so 444.9 would become 444.
    return (int) Float.parseFloat(spanWidth.toString());
  }

  // サイズの割合を取得
  private float getSizeFactor() {

    // Ratio type 2 gives 2/3 = 0.667, type 3 gives 3/4 = 0.750, and every other value gives 1.000.
    // Each result is rounded half-up to three decimals.
    int width = 1;
    int height = 1;

    // 比率から縦と横を算出
    if (sizeRatioType == 2) {
      width = 3;
      height = 2;
    } else if (sizeRatioType == 3) {
      width = 4;
      height = 3;
    }

    BigDecimal widthBd = new BigDecimal(Double.toString(width));
    BigDecimal heightBd = new BigDecimal(Double.toString(height));

    // 横幅に対する縦の割合を算出
    BigDecimal sizeFactor = heightBd.divide(widthBd, 3, BigDecimal.ROUND_HALF_UP);

    return Float.parseFloat(sizeFactor.toString());
  }

  //--------------------------------------------------------------
  //
  // 親クラスのメソッド
  //
  //--------------------------------------------------------------

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

    // The super call supplies the default width, and the default height is then discarded.
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    // 標準の横縦幅
    int width = getMeasuredWidth();
    int height = getMeasuredHeight();

    // モードによって横縦のサイズを変更
    if (widthMode == 2) {
      width = getCellWidth();
    }

    // 高さの計算
    height = (int) (width * getSizeFactor());

    // 寸法設定
    setMeasuredDimension(width, height);
  }
}
