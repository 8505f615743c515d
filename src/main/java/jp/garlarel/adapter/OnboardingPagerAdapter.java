/*
 * Supplies a ViewPager with three fixed onboarding pages, inflating the photo, story and message
 * layouts for positions 0, 1 and 2. Each page view is itself the key object returned by
 * instantiateItem, which isViewFromObject matches and destroyItem removes from the container.
 */
package jp.garlarel.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import jp.garlarel.goodroom_android.R;

public class OnboardingPagerAdapter extends PagerAdapter {
    private final LayoutInflater inflater;

    public OnboardingPagerAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // The page count is fixed and matches the three cases in instantiateItem.
        return 3;
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View basicLayout = null;
        switch (position) {
            case 0:
                basicLayout = inflater.inflate(R.layout.onboarding_photo, container, false);
                break;
            case 1:
                basicLayout = inflater.inflate(R.layout.onboarding_story, container, false);
                break;
            case 2:
                basicLayout = inflater.inflate(R.layout.onboarding_message, container, false);
                break;
            default:
                // Not reached while getCount returns 3, since the pager asks only for positions 0
                // to 2.
                return null;
        }
        // The pager expects the adapter to add the page itself. inflate was called with
        // attachToRoot set to false, so without addView the page would not appear.
        container.addView(basicLayout);
        return basicLayout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }
}
