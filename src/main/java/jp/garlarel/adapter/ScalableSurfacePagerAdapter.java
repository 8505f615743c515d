/*
 * Gives a ViewPager one zoomable PicassoScalableSurfaceView per image URL. Each view is built with
 * R.color.black and the loading placeholder, loads its image with a loading and an error drawable,
 * and reports to the shared ScalableSurfaceListener. getItemPosition always returns POSITION_NONE,
 * so notifyDataSetChanged makes the pager recreate its pages from the current URL list. The URL
 * list is kept by reference, so the page count follows changes the caller makes to it.
 */
package jp.garlarel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

import jp.garlarel.goodroom_android.R;
import jp.garlarel.widjet.PicassoScalableSurfaceView;
import jp.garlarel.widjet.ScalableSurfaceListener;

/**
 * 拡大・縮小対応したPicassoScalableSurfaceViewをViewPagerに持たせるためのAdapter
 */
public class ScalableSurfacePagerAdapter extends PagerAdapter {
    private final Context context;
    private List<String> imageUrls;
    private ScalableSurfaceListener listener;

    public ScalableSurfacePagerAdapter(Context context, ScalableSurfaceListener listener, List<String> imageUrls) {
        this.context = context;
        this.listener = listener;
        this.imageUrls = imageUrls;
    }

    @Override
    public void destroyItem(ViewGroup container, int position,
                     Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return imageUrls.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Every page gets a new view, and destroyItem only removes it from the container.
        PicassoScalableSurfaceView image = new PicassoScalableSurfaceView(context, R.color.black, R.drawable.img_placeholder_loading);
        image.setListener(listener);
        image.loadImage(imageUrls.get(position % imageUrls.size()), R.drawable.img_placeholder_loading, R.drawable.img_placeholder);
        container.addView(image);
        // The view itself is the page key that isViewFromObject matches.
        return image;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }
}
