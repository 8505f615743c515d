/*
 * Footer row built from list_footer_clickable, with a title, a subtitle carrying an optional
 * right-hand drawable, a comment and a top divider. Clicks set through setOnClickListener go to
 * the inner click area rather than the whole layout. The comment and top space get empty
 * listeners, so taps on them are consumed there. Only the six-argument constructor inflates and
 * looks up the child views, and the other methods depend on those lookups.
 */
package jp.garlarel.widjet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.garlarel.api.AppUtils;
import jp.garlarel.goodroom_android.R;

public class ClickableListFooter extends LinearLayout {

  private TextView commentView;
  private TextView subTitleView;
  private TextView titleView;
  private View clickArea;
  private View wrapperView;
  private View topDivider;

  public ClickableListFooter(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ClickableListFooter(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  /**
   * Each view is looked up before its setter runs, because the setters dereference the fields
   * directly. topDividerVisibility is passed straight to setVisibility, so it takes VISIBLE,
   * INVISIBLE or GONE.
   */
  public ClickableListFooter(Context context, String title, String subTitle, String comment, int imgResource, int topDividerVisibility) {

    super(context);

    View root = LayoutInflater.from(context).inflate(R.layout.list_footer_clickable, this);

    wrapperView = root.findViewById(R.id.wrapper);

    titleView = root.findViewById(R.id.clickTitle);
    setTitle(title);

    subTitleView = root.findViewById(R.id.clickSubTitle);
    setSubTitle(subTitle);
    setImg(imgResource);

    commentView = root.findViewById(R.id.commentView);
    setComment(comment);

    clickArea = root.findViewById(R.id.clickArea);
    // This calls the overridden setOnClickListener, so it clears the click area's listener rather
    // than the layout's own; clickArea must already be assigned here.
    setOnClickListener(null);

    topDivider = root.findViewById(R.id.topDivider);
    topDivider.setVisibility(topDividerVisibility);

    // コメントをクリックしてもフッターがクリックにならないようにするため
    commentView.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // 何もなし
      }
    });

    // TOPスペースをクリックしても何もしない
    root.findViewById(R.id.topSpace).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // 何もしない
      }
    });
  }

  public void hideContent() {
    wrapperView.setVisibility(GONE);
  }

  /**
   * Returns false for INVISIBLE as well as GONE.
   */
  public boolean isContentVisible() {
    return wrapperView.getVisibility() == VISIBLE;
  }

  public void showContent() {
    wrapperView.setVisibility(VISIBLE);
  }

  public void setComment(String val) {
    commentView.setText(val);
  }

  /**
   * Places the drawable to the right of the subtitle; a resource of 0 leaves no drawable there.
   */
  public void setImg(int resource) {
    subTitleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, resource, 0);
  }

  @Override
  public void setOnClickListener(View.OnClickListener listener) {
    clickArea.setOnClickListener(listener);
  }

  public void setSubTitle(String str) {

    // When AppUtils.isNotEmpty rejects the string, the previous text stays in place rather than
    // being cleared; setTitle below works the same way.
    if (AppUtils.isNotEmpty(str)) {
      subTitleView.setText(str);
    }
  }

  public void setTitle(String str) {

    if (AppUtils.isNotEmpty(str)) {
      titleView.setText(str);
    }
  }

  public void setTopDividerVisibility(int visibility) {
    topDivider.setVisibility(visibility);
  }
}
