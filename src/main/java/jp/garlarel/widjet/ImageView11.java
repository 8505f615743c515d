/*
 * Image view that is always measured square, with its height set equal to the width its superclass
 * measured.
 */
package jp.garlarel.widjet;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class ImageView11 extends androidx.appcompat.widget.AppCompatImageView {

  // コンストラクタ
  public ImageView11(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }
  public ImageView11(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    // 標準の横縦幅
    int width = getMeasuredWidth();
    // The height from the super call is ignored.
    int height = width;

    setMeasuredDimension(width, height);
  }
}
