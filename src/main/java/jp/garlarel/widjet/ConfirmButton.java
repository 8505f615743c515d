/*
 * Footer button that inflates search_footer_btn_confirm and shows a room-count label above a
 * confirm text. setCountText records the last count so that updateCountText can show its
 * placeholder wording in the matching form.
 */
package jp.garlarel.widjet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.garlarel.goodroom_android.R;

public class ConfirmButton extends RelativeLayout {

  private TextView confirmText;
  private TextView countView;
  /**
   * Starts above 300, so calling updateCountText before any setCountText shows the "or more"
   * placeholder.
   */
  private int roomCount = 301;

  public ConfirmButton(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ConfirmButton(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    initViews(context);
  }

  private void initViews(Context context) {

    View root = LayoutInflater.from(context).inflate(R.layout.search_footer_btn_confirm, this);
    countView = root.findViewById(R.id.countView);
    confirmText = root.findViewById(R.id.confirmText);
  }

  /**
   * Shows a fixed message and leaves roomCount untouched.
   */
  public void setDefaultCountText() {
    countView.setText("選択できる駅は\n50件までです");
  }

  public void updateCountText() {

    if (roomCount > 300) {
      countView.setText("...部屋以上");
    } else {
      countView.setText("...部屋");
    }
  }

  /**
   * Counts above 300 are capped in the text: 301 shows the capped "300 or more" label, while 300
   * shows "300" plus the unit. The raw count is stored either way.
   */
  public void setCountText(int count) {
    if (count > 300) {
      countView.setText("300部屋以上");
    } else {
      countView.setText(count + "部屋");
    }

    this.roomCount = count;
  }

  public void setOnConfirmClickListener(OnClickListener listener) {
    confirmText.setOnClickListener(listener);
  }
}
