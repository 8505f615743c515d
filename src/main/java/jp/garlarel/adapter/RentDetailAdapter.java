/*
 * Drives a RecyclerView of rent cards mixed with loading rows. A Rent whose contents key equals 1
 * is a loading row (view type 0), and every other Rent is a card (view type 1); RentSpanSizeLookup
 * uses the same types to let loading rows span the whole grid. The PageType given at construction
 * picks a horizontal or vertical loading layout and is passed back with each tap to the
 * RentActionListener. In MYROOM_FULL mode it also enables the same-building button and the image
 * width set through setItemWidth. Favourite state is read from AppPreferences.loadFav() each time
 * a card is bound.
 */
package jp.garlarel.adapter;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

import jp.garlarel.goodroom_android.R;
import jp.garlarel.api.AppPreferences;
import jp.garlarel.api.AppUtils;
import jp.garlarel.api.PageType;
import jp.garlarel.model.Rent;
import jp.garlarel.view.RentActionListener;

public class RentDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds a loading row only and binds no data.
     */
    static class ProgressViewHolder extends RecyclerView.ViewHolder {
        ProgressViewHolder(View v) {
            super(v);
        }
    }

    /**
     * With a GridLayoutManager, loading rows take all spanCount columns and cards take one each;
     * for spanCount 2, a loading row fills a full line while cards sit two to a line.
     */
    public static class RentSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
        private int spanCount;
        private RentDetailAdapter adapter;

        public RentSpanSizeLookup(int spanCount, RentDetailAdapter adapter) {
            this.spanCount = spanCount;
            this.adapter = adapter;
        }

        @Override
        public int getSpanSize(int position) {
            // Depends on getItemViewType, so the span choice and the holder choice stay in step,
            // with type 0 meaning a loading row.
            return adapter.getItemViewType(position) == 0 ? spanCount : 1;
        }
    }

    static class RentViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private ToggleButton favButton;
        private TextView titleView;
        private TextView rentFeeView;
        private TextView manageFeeView;
        private TextView layoutView;
        private TextView stationView;
        private View fullLabel;
        private ViewGroup root;
        private TextView sameBuildingButton;
        private ViewGroup imageContainer;

        RentViewHolder(View view) {
            super(view);
            root = view.findViewById(R.id.root);
            imageContainer = view.findViewById(R.id.imageContainer);
            imageView = view.findViewById(R.id.imageView);
            favButton = view.findViewById(R.id.favBtn);
            fullLabel = view.findViewById(R.id.fullLabel);
            titleView = view.findViewById(R.id.titleView);
            rentFeeView = view.findViewById(R.id.rentFeeView);
            manageFeeView = view.findViewById(R.id.manageFeeView);
            layoutView = view.findViewById(R.id.layoutView);
            stationView = view.findViewById(R.id.stationView);
            sameBuildingButton = view.findViewById(R.id.sameBuildingBtn);
        }
    }

    private RentActionListener listener;
    private List<Rent> rents;
    private PageType mode;
    private int itemWidth;

    public RentDetailAdapter(List<Rent> rents, RentActionListener listener, PageType mode) {
        this.rents = rents;
        this.listener = listener;
        this.mode = mode;
    }

    @Override
    public int getItemCount() {
        return rents.size();
    }

    @Override
    public int getItemViewType(int position) {
        Rent rent = rents.get(position);
        // Example: a rent with contents key 1 maps to type 0 and gets a ProgressViewHolder; any
        // other key maps to type 1 and a RentViewHolder.
        return 1 == rent.getContents_key() ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // 読み込み中の項目には何もしない
        final Rent rent = rents.get(position);
        // Returning here keeps the RentViewHolder cast below from meeting a loading row.
        if (viewHolder instanceof ProgressViewHolder || 1 == rent.getContents_key()) {
            return;
        }

        final RentViewHolder holder = (RentViewHolder) viewHolder;

        if (!AppUtils.isEmpty(rent.getList_image_path_1())) {
            RequestCreator creator = Picasso.get().load(rent.getList_image_path_1());
            creator.placeholder(R.drawable.img_placeholder_loading);
            creator.error(R.drawable.img_placeholder);
            creator.fit();
            creator.centerCrop();
            creator.into(holder.imageView);
        } else {
            // Cancelling a pending load stops a previous item's photo from landing on this
            // recycled card after the placeholder is set.
            Picasso.get().cancelRequest(holder.imageView);
            holder.imageView.setImageResource(R.drawable.img_placeholder);
        }

        holder.titleView.setText(rent.getTitle_by_gr());
        holder.rentFeeView.setText(rent.formattedRentalFee());
        holder.manageFeeView.setText(rent.formattedManagementFee(Rent.ManagePrefix.SHORT));
        holder.stationView.setText(rent.access(false, false));
        // Joins the layout and room space with " / " and the square-metre sign; for example,
        // layout 1K and a room space whose string form is 25 give "1K / 25㎡".
        holder.layoutView.setText(rent.getLayout() + " / " + rent.getRoom_space() + "㎡");

        boolean favState = AppPreferences.loadFav().contains(rent.getRent_id());
        holder.favButton.setChecked(favState);
        holder.favButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click handler uses the rent and holder captured at this bind, so a recycled
                // card reports the rent it currently shows.
                listener.onFavoriteToggled(rent, holder.favButton, mode);
            }
        });

        // Full rooms get the full label and plain-weight fees, while available rooms hide the
        // label and show their fees in bold; both branches set every value, so a recycled card
        // keeps nothing from its last item.
        if (rent.getIs_full()) {
            holder.fullLabel.setVisibility(View.VISIBLE);
            holder.rentFeeView.setTypeface(Typeface.DEFAULT);
            holder.manageFeeView.setTypeface(Typeface.DEFAULT);
        } else {
            holder.fullLabel.setVisibility(View.GONE);
            holder.rentFeeView.setTypeface(Typeface.DEFAULT_BOLD);
            holder.manageFeeView.setTypeface(Typeface.DEFAULT_BOLD);
        }
        // 満室リストの場合のみ受け付ける項目
        if (PageType.MYROOM_FULL == mode) {
            if (rent.getSame_building_count() > 0) {
                // Example: a same-building count of 3 shows the button with 3 in parentheses; a
                // count of 0 or less hides it.
                holder.sameBuildingButton.setText("同じ建物の別部屋(" + rent.getSame_building_count() + ")");
                holder.sameBuildingButton.setVisibility(View.VISIBLE);
            } else {
                holder.sameBuildingButton.setVisibility(View.GONE);
            }
            // The listener is attached even when the button is hidden, but a GONE view receives no
            // taps.
            holder.sameBuildingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onMapClicked(rent);
                }
            });
            // itemWidth stays 0 until setItemWidth is called, and while it is 0 the container
            // keeps its width from the layout file. The new params are RelativeLayout params, so
            // the container's parent must be a RelativeLayout.
            if (itemWidth > 0) {
                holder.imageContainer.setLayoutParams(new RelativeLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        } else {
            // Outside MYROOM_FULL the same-building button stays hidden whatever the count.
            holder.sameBuildingButton.setVisibility(View.GONE);
        }
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDetailClicked(rent, mode);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View view;
        RecyclerView.ViewHolder viewHolder;
        if (viewType == 0) {
            // MYROOM_FULL uses the horizontal loading layout; every other mode uses the vertical
            // one.
            if (PageType.MYROOM_FULL == mode) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_wrapper_horizontal, parent, false);
            } else {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_wrapper_vertical, parent, false);
            }
            viewHolder = new ProgressViewHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.detail_rents_item, parent, false);
            viewHolder = new RentViewHolder(view);
        }
        return viewHolder;
    }

    /**
     * The width only affects cards bound after this call, and only in MYROOM_FULL mode.
     */
    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
    }
}
