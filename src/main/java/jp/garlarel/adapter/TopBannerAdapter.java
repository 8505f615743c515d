/*
 * Supplies four fixed banner pages to a ViewPager, each inflated from its own layout. Tapping a
 * page logs an analytics event, then either switches to the search tab or opens a list of rents
 * for one strongly desired condition. The pager's lifecycle calls add and remove the page views,
 * and each new page also attaches the banner slider's touch listener to the container again.
 */
package jp.garlarel.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;

import jp.garlarel.activity.GoodroomActivity;
import jp.garlarel.api.MainTab;
import jp.garlarel.api.Navigator;
import jp.garlarel.data.StronglyDesiredCondition;
import jp.garlarel.goodroom_android.R;
import jp.garlarel.util.AnalyticsTracker;
import jp.garlarel.view.BannerSlider;

public class TopBannerAdapter extends PagerAdapter {
    private final LayoutInflater inflater;
    Fragment fragment;
    GoodroomActivity activity;
    BannerSlider bannerController;

    public TopBannerAdapter(Fragment f, GoodroomActivity a, BannerSlider bannerSlider) {
        inflater = LayoutInflater.from(a);
        fragment = f;
        activity = a;
        bannerController = bannerSlider;
    }

    @Override
    public int getCount() {
        // Fixed at four, matching cases 0 to 3 in instantiateItem.
        return 4;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object, so equality identifies
        // the page.
        return view.equals(object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes a page view the pager no longer keeps.
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View finalView;
        View.OnClickListener clickListener;

        // Each case picks the layout, the analytics label and the destination for its tap.
        switch(position) {
            case 0:
                // 検索のところ
                finalView = inflater.inflate(R.layout.top_banners_01, container, false);
                clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AnalyticsTracker.getInstance().logEvent("top_banner", "select", "action=go_search_top");
                        activity.applyMainTab(MainTab.SEARCH);
                    }
                };
                break;
            case 1:
                // tomosのところ
                finalView = inflater.inflate(R.layout.top_banners_02, container, false);
                clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsTracker.getInstance().logEvent("top_banner", "select", "action=go_tomos_list");
                        Navigator.showStronglyDesiredRents(fragment.getFragmentManager(), activity, StronglyDesiredCondition.Key.TOMOS);
                    }
                };
                break;
            case 2:
                // designers
                finalView = inflater.inflate(R.layout.top_banners_03, container, false);
                clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AnalyticsTracker.getInstance().logEvent("top_banner", "select", "action=go_designers_list");
                        Navigator.showStronglyDesiredRents(fragment.getFragmentManager(), activity, StronglyDesiredCondition.Key.DESIGNERS);
                    }
                };
                break;
            case 3:
                // リノベーション
                finalView = inflater.inflate(R.layout.top_banners_04, container, false);
                clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AnalyticsTracker.getInstance().logEvent("top_banner", "select", "action=go_renovation_list");
                        Navigator.showStronglyDesiredRents(fragment.getFragmentManager(), activity, StronglyDesiredCondition.Key.RENOVATED);
                    }
                };
                break;
            default:
                // default 処理 bannerを出さない
                return null;
        }

        finalView.setOnClickListener(clickListener);
        container.addView(finalView);
        // Runs for every page created, so the slider's listener is attached to the same container
        // each time.
        bannerController.attachTouchListener(container);
        return finalView;
    }
}
