/*
 * Feeds a ViewPager with image pages for a rent listing, creating one RentListImageView per
 * position and loading its URL with Picasso. The second page shows its whole image with scaling
 * locked, while the other pages crop to fill. Every page shares one click listener. The page count
 * equals the length of imageUrls, which the first constructor sizes from a count with all slots
 * left null and the second fills from a URL list.
 */
package jp.garlarel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.garlarel.goodroom_android.R;
import jp.garlarel.api.AppUtils;
import jp.garlarel.widjet.RentListImageView;

public class RentListImagePagerAdapter extends PagerAdapter {
    private final View.OnClickListener clickListener;
    private String[] imageUrls;

    public RentListImagePagerAdapter(final View.OnClickListener listener, Context context, int imageCount) {
        this.clickListener = listener;
        // Makes imageCount pages whose URL slots stay null.
        imageUrls = new String[imageCount];
    }

    public RentListImagePagerAdapter(final View.OnClickListener listener, Context context, final List<String> imageUrlList) {
        this.clickListener = listener;
        // Copies the URLs into an array, so later changes to imageUrlList do not change the pages.
        imageUrls = imageUrlList.toArray(new String[imageUrlList.size()]);
    }

    @Override
    public void destroyItem(ViewGroup container, int position,
                     Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return imageUrls.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        final RentListImageView image = new RentListImageView(container.getContext());
        // adjustViewBounds lets the view resize itself to keep the drawable's aspect ratio.
        image.setAdjustViewBounds(true);

        // 2枚目の画像は全体を表示し、拡大縮小を固定する
        if (position == 1) {
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            image.setScaleLocked(true);
        } else {
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setScaleLocked(false);
        }

        if (AppUtils.isNotEmpty(imageUrls[position])) {
            // コールバックが読み込み要求の中から呼ばれた場合だけフェードインする
            final AtomicBoolean insideIntoCall = new AtomicBoolean(true);
            RequestCreator creator = Picasso.get().load(imageUrls[position]);
            creator.error(R.drawable.img_placeholder);
            Callback callback = new Callback() {
                @Override
                public void onError(Exception e) {
                    // A failed load also fades in, showing the error placeholder set above.
                    fadeInOnLoad();
                }

                @Override
                public void onSuccess() {
                    fadeInOnLoad();
                }

                void fadeInOnLoad() {
                    if (insideIntoCall.get()) {
                        Animation anim = new AlphaAnimation(0.0f, 1.0f);
                        anim.setInterpolator(new AccelerateInterpolator());
                        // A 200 ms fade from fully transparent to opaque that starts slowly and
                        // speeds up.
                        anim.setDuration(200);
                        image.startAnimation(anim);
                    }
                }
            };
            creator.into(image, callback);
            insideIntoCall.set(false);
        }
        image.setOnClickListener(clickListener);
        container.addView(image);
        // The image view itself is the key object, matched by isViewFromObject and removed by
        // destroyItem.
        return image;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }
}
