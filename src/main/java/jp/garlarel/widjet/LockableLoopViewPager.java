/*
 * Loop pager whose touch handling can be switched off: while locked it neither intercepts nor
 * handles touches, so swipes don't change the page.
 */
package jp.garlarel.widjet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class LockableLoopViewPager extends LoopViewPager {
  private boolean locked = false;

  public LockableLoopViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    if (!locked) {
      return super.onInterceptTouchEvent(ev);
    }
    // Returning false leaves the event to other views. setCurrentItem is unaffected by the lock.
    return false;
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    if (!locked) {
      return super.onTouchEvent(ev);
    }
    return false;
  }

  public void setLocked(boolean flg) {
    locked = flg;
  }
}
