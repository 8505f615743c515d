/*
 * Auto-advances the top-page banner ViewPager and keeps four page-indicator dots in sync. A single
 * Timer, replaced through resetTimer, drives the cycle. scheduleAutoScroll advances one page every
 * 4 seconds after a 4-second delay, and on the last page it hands over to scheduleReset, which
 * jumps back to page 0 after 5 seconds and restarts auto-scroll. Timer tasks post to a Handler
 * bound to the calling thread's looper, so page changes run there. Touches on attached views
 * cancel the timer and restart or pause the cycle.
 */
package jp.garlarel.view;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

import jp.garlarel.activity.GoodroomActivity;
import jp.garlarel.adapter.TopBannerAdapter;
import jp.garlarel.fragment.TopPageFragment;
import jp.garlarel.goodroom_android.R;
import jp.garlarel.util.FixedDurationScroller;

public class BannerSlider {
    /** トップ画面. */
    TopPageFragment host;

    /** アダプター. */
    private PagerAdapter adapter;
    /** ビューページャー */
    private ViewPager viewPager;
    /** ルートビュー */
    View rootView;


    /** タイマー. */
    public Timer timer;

    /** 開始遅延. */
    private long initialDelay = 4 * 1000;
    /** 実行間隔. */
    private long period = 4 * 1000;
    /** スクロール時間. */
    private int scrollDuration = 1000;


    public BannerSlider(TopPageFragment host, GoodroomActivity activity, View rootView) {
        this.host = host;
        this.rootView = rootView;
        this.viewPager = rootView.findViewById(R.id.banner_pager);

        // 初期表示
        initBanner(activity);
    }

    /**
     * タイマーリセット.
     */
    private void scheduleReset() {

        // Without a pager there is nothing to reset, and no timer is created.
        if( this.viewPager==null ) return;

        resetTimer();

        // The Handler binds to the calling thread's looper, so the posted page changes run on that
        // thread and not on the Timer thread.
        final Handler handler = new Handler();
        // One-shot task: it fires once, 5 seconds after scheduling.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        viewPager.setCurrentItem(0);
                        // This cancels the timer the task ran on; scheduleAutoScroll then creates
                        // a fresh one.
                        timer.cancel();
                        scheduleAutoScroll();
                    }
                });
            }
        }, 5 * 1000);
    }

    /**
     * タイマーリセット処理.
     */
    private void resetTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // A new Timer is always created because a cancelled one throws on schedule.
        timer = new Timer();
    }

    private void updateCounters(final Context context) {
        // スクロールに応じてカウンタを切り替える
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // Only the SETTLING state updates the dots, so they change once per page move
                // rather than on every scroll callback.
                if (ViewPager.SCROLL_STATE_SETTLING != state) {
                    return;
                }
                // カウンタの切り替え
                int currentPos = viewPager.getCurrentItem();
                // All four dots are turned off first and then the current one is lit; a page index
                // above 3 leaves every dot off.
                View counter1 = rootView.findViewById(R.id.counter1);
                counter1.setBackground(context.getResources().getDrawable(R.drawable.bg_off_counter));
                View counter2 = rootView.findViewById(R.id.counter2);
                counter2.setBackground(context.getResources().getDrawable(R.drawable.bg_off_counter));
                View counter3 = rootView.findViewById(R.id.counter3);
                counter3.setBackground(context.getResources().getDrawable(R.drawable.bg_off_counter));
                View counter4 = rootView.findViewById(R.id.counter4);
                counter4.setBackground(context.getResources().getDrawable(R.drawable.bg_off_counter));

                switch (currentPos) {
                    case 0 :
                        counter1.setBackground(context.getResources().getDrawable(R.drawable.bg_on_counter));
                        break;
                    case 1 :
                        counter2.setBackground(context.getResources().getDrawable(R.drawable.bg_on_counter));
                        break;
                    case 2 :
                        counter3.setBackground(context.getResources().getDrawable(R.drawable.bg_on_counter));
                        break;
                    case 3 :
                        counter4.setBackground(context.getResources().getDrawable(R.drawable.bg_on_counter));
                        break;
                }
            }
        });
    }

    /**
     * 自動スクロール.
     */
    private void scheduleAutoScroll() {

        if( this.viewPager==null ) return;

        resetTimer();

        final Handler handler = new Handler();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Example with 4 pages: ticks at 4, 8 and 12 seconds move pages 0→1→2→3.
                        // At 16 seconds page 3 is the last, so scheduleReset replaces the timer,
                        // and at 21 seconds the pager returns to 0 and the 4-second cycle
                        // restarts.
                        if (viewPager.getCurrentItem() < adapter.getCount() - 1) {
                            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                        } else {
                            scheduleReset();
                        }
                    }
                });
            }
        }, initialDelay, period);
    }

    /**
     * 自動スクロール中に別のタッチを検知した場合.
     */
    private void pauseAutoScroll() {

        if( this.viewPager==null ) return;

        resetTimer();
        // The empty task changes no page; it keeps a live timer so the touch listener still
        // reacts, and a later down or up restarts the cycle.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // Do nothing.
            }
        }, initialDelay, period);
    }

    /** タッチリスナ. */
    public View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Touches are ignored while no timer exists. Each down or up restarts auto-scroll with
            // a fresh 4-second delay, and each move pauses it.
            if (timer != null) {
                timer.cancel();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // 再度Schedule
                        scheduleAutoScroll();
                        break;
                    case MotionEvent.ACTION_UP:
                        // 再度Schedule
                        scheduleAutoScroll();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        pauseAutoScroll();
                        break;
                }
            }
            // Returning false lets the target view still handle the touch itself, such as a swipe
            // on the pager.
            return false;
        }
    };

    /**
     * タッチリスナーを与える.
     */
    public void attachTouchListener(View target) {
        if( target==null ) return;
        // タッチリスナーを与える
        target.setOnTouchListener(touchListener);
    }

    public void initBanner(final GoodroomActivity activity) {
        // The timer exists before the adapter is set, so touches reaching the listener find a
        // non-null timer.
        resetTimer();
        // アダプター作成
        adapter = new TopBannerAdapter(host, activity, this);
        // 表示データをセット
        viewPager.setAdapter(adapter);

        try {
            // スクロール時間を設定
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            FixedDurationScroller scroller = new FixedDurationScroller(viewPager.getContext(), scrollDuration);
            mScroller.set(viewPager, scroller);
        } catch (Exception e) {
        }

        // 自動スクロール開始
        scheduleAutoScroll();
        // カウンタ表示＆切り替えリスナ生成
        updateCounters(activity);

    }


}
