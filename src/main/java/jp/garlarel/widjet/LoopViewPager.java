/*
 * Wraps the caller's adapter in LoopPagerAdapter and converts page positions through it, so
 * callers work with real positions while the base ViewPager uses virtual ones. The internal page
 * listener is registered with the superclass once, in the constructor, and the public
 * setOnPageChangeListener only stores the caller's listener. The internal listener forwards
 * converted positions to that stored listener. When scrolling settles on the first or last virtual
 * page, it jumps without animation to the same real position. setAdapter must run before any
 * setCurrentItem call.
 */
package jp.garlarel.widjet;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

// 先頭と末尾をつないでループ表示するViewPager
public class LoopViewPager extends ViewPager {
  private LoopPagerAdapter loopAdapter;
  private boolean boundaryCaching = false;
  OnPageChangeListener userPageListener;

  public LoopViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
    initPageChangeListener();
  }

  private void initPageChangeListener() {
    // Uses super because this class's own setOnPageChangeListener only stores the caller's
    // listener.
    super.setOnPageChangeListener(internalPageListener);
  }

  @Override
  public PagerAdapter getAdapter() {
    // Returns the caller's adapter rather than the wrapper, or null before setAdapter.
    return loopAdapter != null ? loopAdapter.getRealAdapter() : null;
  }

  @Override
  public int getCurrentItem() {
    // Returns 0 before setAdapter.
    return loopAdapter != null ? loopAdapter.toRealPosition(super.getCurrentItem()) : 0;
  }

  @Override
  public void setAdapter(PagerAdapter adapter) {
    loopAdapter = new LoopPagerAdapter(adapter);
    // The wrapper is rebuilt on every setAdapter, so the stored flag is applied here as well as in
    // setBoundaryCaching.
    loopAdapter.setBoundaryCaching(boundaryCaching);
    super.setAdapter(loopAdapter);
    setCurrentItem(0, false);
  }

  public void setBoundaryCaching(boolean flag) {
    boundaryCaching = flag;
    if (loopAdapter != null) {
      loopAdapter.setBoundaryCaching(flag);
    }
  }

  @Override
  public void setCurrentItem(int item) {
    // Skips the call when the real position is already current; otherwise it scrolls smoothly.
    if (this.getCurrentItem() != item) {
      setCurrentItem(item, true);
    }
  }

  @Override
  public void setCurrentItem(int item, boolean smoothScroll) {
    // loopAdapter is dereferenced unconditionally, so this needs setAdapter to have run.
    super.setCurrentItem(loopAdapter.toVirtualPosition(item), smoothScroll);
  }

  @Override
  public void setOnPageChangeListener(OnPageChangeListener listener) {
    // The caller's listener never registers with ViewPager; it receives only calls forwarded by
    // internalPageListener.
    userPageListener = listener;
  }

  private OnPageChangeListener internalPageListener = new OnPageChangeListener() {

    private float lastPositionOffset = -1;
    private float lastSelectedPage = -1;

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

      if (loopAdapter != null) {
        // when viewpager is on first or last item and the offset stays 0, reset item
        int realPosition = loopAdapter.toRealPosition(position);
        // The jump happens only when the offset was 0 on this call and the previous one, at
        // virtual position 0 or at the last virtual position.
        if (positionOffset == 0 && lastPositionOffset == 0 && (position == 0 || position == loopAdapter.getVirtualCount() - 1)) {
          setCurrentItem(realPosition, false);
        }
        position = realPosition;
      }

      lastPositionOffset = positionOffset;

      if (userPageListener != null) {
        // On the last real page, the offset is not forwarded: past halfway it reports page 0 with
        // offset 0, otherwise the last page with offset 0.
        if (position != loopAdapter.getRealCount() - 1)
        {
          userPageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
        else
        {
          if(positionOffset > .5)
          {
            userPageListener.onPageScrolled(0,0,0);
          }
          else
          {
            userPageListener.onPageScrolled(position,0,0);
          }
        }
      }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

      if (loopAdapter != null) {
        final int position = LoopViewPager.super.getCurrentItem();
        final int realPosition = loopAdapter.toRealPosition(position);
        // This is the second place the jump happens: when scrolling goes idle on an end virtual
        // page.
        if (state == SCROLL_STATE_IDLE && (position == 0 || position == loopAdapter.getVirtualCount() - 1)) {
          setCurrentItem(realPosition, false);
        }
      }

      if (userPageListener != null) {
        userPageListener.onPageScrollStateChanged(state);
      }
    }

    @Override
    public void onPageSelected(final int position) {

      int myPosition = loopAdapter.toRealPosition(position);

      // Different virtual pages that map to the same real position report onPageSelected only
      // once.
      if (lastSelectedPage != myPosition) {
        lastSelectedPage = myPosition;
        if (userPageListener != null) {
          userPageListener.onPageSelected(myPosition);
        }
      }
    }
  };

}
