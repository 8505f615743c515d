/*
 * Image view with a 3:2 shape: it keeps the width its superclass measured and derives the height
 * from it.
 */
package jp.garlarel.widjet;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class ImageView32 extends androidx.appcompat.widget.AppCompatImageView {

  // コンストラクタ
  public ImageView32(Context context) {
    super(context);
  }
  public ImageView32(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }
  public ImageView32(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    // 標準の横縦幅
    int width = getMeasuredWidth();
    // Divides before multiplying, so 1080 gives 720 but 100 gives 33 × 2 = 66.
    int height = width / 3 * 2;

    setMeasuredDimension(width, height);
  }
}
