/*
 * Image view with a 4:3 shape: it keeps the width its superclass measured and sets the height to
 * three quarters of it plus 2 px.
 */
package jp.garlarel.widjet;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class ImageView43 extends androidx.appcompat.widget.AppCompatImageView {

  // コンストラクタ
  public ImageView43(Context context) {
    super(context);
  }
  public ImageView43(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }
  public ImageView43(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    // 標準の横縦幅
    int width = getMeasuredWidth();
    // Integer division first: 1080 gives 270 × 3 + 2 = 812, and 1001 gives 752.
    int height = Math.round((width / 4)*3) + 2;

    setMeasuredDimension(width, height);
  }
}
