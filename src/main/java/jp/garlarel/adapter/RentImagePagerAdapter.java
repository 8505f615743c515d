/*
 * Supplies a ViewPager with one RentDetailImageView per rent image, loaded by Picasso from each
 * entry's interior path. Pages start center-cropped with an unlocked scale. Once its image loads,
 * only the page at position 1 switches to fit-center with a locked scale and vertical padding.
 * Taps on any page go to the DetailListener.
 */
package jp.garlarel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

import jp.garlarel.goodroom_android.R;
import jp.garlarel.model.RentImagePaths;
import jp.garlarel.util.ScreenUtils;
import jp.garlarel.view.DetailListener;
import jp.garlarel.widjet.RentDetailImageView;

/**
 * 詳細画面の View pager に画像を提供する Adapter
 */
public class RentImagePagerAdapter extends PagerAdapter {

  private final Context context;
  private String[] imagePaths;
  private DetailListener callback;

  /**
   * Vertical padding in dp for the position 1 page; ScreenUtils converts it to pixels when that
   * page's image loads.
   */
  private int paddingDp = 24;

  public RentImagePagerAdapter(Context context, List<RentImagePaths> paths, DetailListener callback) {
    this.callback = callback;
    this.context = context;
    // Only interior paths are copied out, so getCount equals the size of the list passed in.
    imagePaths = new String[paths.size()];

    for (int i=0; i<paths.size(); i++) {
      imagePaths[i] = paths.get(i).getInterior_path();
    }
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    container.removeView((View) object);
  }

  @Override
  public int getCount() {
    return imagePaths.length;
  }

  @Override
  public Object instantiateItem(ViewGroup container, final int position) {
    final RentDetailImageView image = new RentDetailImageView(context);

    image.setScaleType(ImageView.ScaleType.CENTER_CROP);
    image.setScaleLocked(false);
    image.setPadding(0,0,0,0);

    // The loading placeholder shows until Picasso finishes, and img_placeholder replaces it on
    // failure; onError leaves the page's initial center-crop settings.
    Picasso.get().load(imagePaths[position % imagePaths.length]).placeholder(R.drawable.img_placeholder_loading).error(R.drawable.img_placeholder)
      .into(image, new Callback() {
        @Override
        public void onSuccess() {
          if (position == 1) {
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            image.setScaleLocked(true);
            int availablePadding = ScreenUtils.dpToPx(context, paddingDp);

            // Cropping to padding keeps the drawable inside the padded area instead of drawing
            // under the top and bottom padding.
            image.setCropToPadding(true);
            image.setPadding(0, availablePadding, 0, availablePadding);
          }
        }

        @Override
        public void onError(Exception e) {
        }
      });

    image.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
          // Every page forwards taps to the image callback, so callback must be non-null.
          callback.onImageClicked();
      }
    });

    container.addView(image);
    return image;
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    // Each page is its own key, and View equality is identity, so a page matches only the exact
    // view returned by instantiateItem.
    return view.equals(object);
  }
}
