/*
 * Shows one page per Rent in a ViewPager, each page holding the rent's photo, title, fees, room
 * info, access text and a favourite toggle. Taps on a page or on its toggle carry the page
 * position in the view's tag, and the handlers look the Rent up in the list again before passing
 * it to RentMapListener. getItemPosition always returns POSITION_NONE, so after
 * notifyDataSetChanged the pager recreates its pages from the current list rather than keeping old
 * views. Favourite state is read from AppPreferences.loadFav() when a page is created.
 */
package jp.garlarel.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.viewpager.widget.PagerAdapter;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.List;

import jp.garlarel.goodroom_android.R;
import jp.garlarel.api.AppPreferences;
import jp.garlarel.api.AppUtils;
import jp.garlarel.model.Rent;

public class RentMapPagerAdapter extends PagerAdapter {

    /**
     * onRentSelected fires for a tap on the page, and onFavoriteToggled for a tap on the favourite
     * button, which is passed along with the rent.
     */
    public interface RentMapListener {
        void onRentSelected(Rent rent);

        void onFavoriteToggled(Rent rent, ToggleButton button);
    }

    private RentMapListener listener;
    /**
     * The initial empty list is replaced by the constructor's list. The caller's list is kept by
     * reference, so changes to it appear after notifyDataSetChanged.
     */
    private List<Rent> rents = new ArrayList<>();

    public RentMapPagerAdapter(RentMapListener listener, List<Rent> rents) {
        super();
        this.listener = listener;
        this.rents = rents;
    }

    private void onRentClicked(View v) {
        // The tag holds the position set in instantiateItem; because notifyDataSetChanged rebuilds
        // pages, the tag then matches the current list again.
        int position = (int) v.getTag();
        Rent rent = rents.get(position);
        if (rent != null && listener != null) {
            listener.onRentSelected(rent);
        }
    }

    private void onFavoriteClicked(View v) {
        int position = (int) v.getTag();
        Rent rent = rents.get(position);
        if (rent != null && v instanceof ToggleButton && listener != null) {
            listener.onFavoriteToggled(rent, (ToggleButton) v);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position,
                     Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return rents.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = LayoutInflater.from(container.getContext());
        View itemView = inflater.inflate(R.layout.myroom_maps_item, container, false);
        Rent rent = rents.get(position);
        ImageView rentImage = itemView.findViewById(R.id.rentImage);
        // A page without an image path gets no request and keeps whatever image the layout sets.
        // Every page is newly inflated, so no earlier load on the same view needs cancelling.
        if (!AppUtils.isEmpty(rent.getList_image_path_1())) {
            RequestCreator creator = Picasso.get().load(rent.getList_image_path_1());
            creator.placeholder(R.drawable.img_placeholder_loading);
            creator.error(R.drawable.img_placeholder);
            creator.fit();
            creator.centerCrop();
            creator.into(rentImage);
        }


        TextView titleView = itemView.findViewById(R.id.rentTitle);
        // An empty title leaves the layout's default text, and since each page is newly inflated,
        // no text from another rent can remain.
        if (!AppUtils.isEmpty(rent.getTitle_by_gr())) {
            titleView.setText(rent.getTitle_by_gr());
        }
        TextView rentalFeeView = itemView.findViewById(R.id.rentalFee);
        TextView managementFeeView = itemView.findViewById(R.id.managementCost);
        rentalFeeView.setText(rent.formattedRentalFee());
        managementFeeView.setText(rent.formattedManagementFee(Rent.ManagePrefix.LONG));
        TextView roomInfoView = itemView.findViewById(R.id.roomInfo);
        TextView accessView = itemView.findViewById(R.id.access);
        roomInfoView.setText(rent.roomInfo());
        accessView.setText(rent.access(true, true));

        ToggleButton favButton = itemView.findViewById(R.id.favBtn);
        // The checked state reflects the favourites stored when the page was created; a data
        // change rebuilds the page and reads them again.
        favButton.setChecked(AppPreferences.loadFav().contains(rent.getRent_id()));
        favButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFavoriteClicked(v);
            }
        });
        favButton.setTag(position);

        // Called before addView, while the view has no parent, so getRootView() returns itemView
        // itself and the listener and tag land on the page view.
        itemView.getRootView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRentClicked(v);
            }
        });
        // The page view is both the clicked view and the tag holder, so onRentClicked reads the
        // position from v.
        itemView.getRootView().setTag(position);
        container.addView(itemView);

        return itemView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }
}
