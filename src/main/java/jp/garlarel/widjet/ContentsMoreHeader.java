/*
 * Section header with a title and an optional "more" link, configured from styled attributes. The
 * constructor reads the title, colour and flag, inflates contents_more_header, and applies them
 * through the same public setters that callers can use later. setColor tints the title, the more
 * text and the more icon together.
 */
package jp.garlarel.widjet;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.garlarel.api.AppUtils;
import jp.garlarel.goodroom_android.R;
import jp.garlarel.resources.ResourceIds;

public class ContentsMoreHeader extends RelativeLayout {

  private TextView titleView;
  private View moreLayout;
  private TextView moreText;
  private ImageView moreImage;

  public ContentsMoreHeader(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ContentsMoreHeader(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    // Indexes refer to positions in ResourceIds.contentsMoreHeaderAttrs: 0 is the color, 1 the
    // title, 2 whether the more link shows.
    TypedArray typedArray = context.obtainStyledAttributes(attrs, ResourceIds.contentsMoreHeaderAttrs, defStyleAttr, 0);
    String title = typedArray.getString(1);
    // If the colour attribute is absent, it falls back to the x_dark_blue colour resource.
    Integer color = typedArray.getColor(0, getResources().getColor(R.color.x_dark_blue));
    // An absent flag means false, so the more link starts hidden (GONE).
    Boolean moreFlag = typedArray.getBoolean(2, false);

    initViews(context, title, color, moreFlag);

    // Recycled only after initViews, because the values read from it have already been copied into
    // locals.
    typedArray.recycle();
  }

  private void initViews(Context context, String title, int color, boolean moreFlag) {

    View root = LayoutInflater.from(context).inflate(R.layout.contents_more_header, this);

    titleView = root.findViewById(R.id.title);
    moreLayout = root.findViewById(R.id.seeMore);
    moreText = root.findViewById(R.id.moreText);
    moreImage = root.findViewById(R.id.moreImage);

    setTitle(title);
    setColor(color);
    setMoreEnabled(moreFlag);
  }

  public void setColor(int color) {
    titleView.setTextColor(color);
    moreText.setTextColor(color);
    // The icon takes the colour as a colour filter rather than a text colour, so it matches the
    // title.
    moreImage.setColorFilter(color);
  }

  public void setMoreEnabled(boolean enabled) {
    moreLayout.setVisibility(enabled ? VISIBLE : GONE);
  }

  public void setOnMoreClickListener(OnClickListener listener) {
    moreLayout.setOnClickListener(listener);
  }

  public void setTitle(String title) {

    // Unlike the footer setters, an empty or null title clears any previous text.
    if (AppUtils.isNotEmpty(title)) {
      titleView.setText(title);
    } else {
      titleView.setText("");
    }
  }
}
