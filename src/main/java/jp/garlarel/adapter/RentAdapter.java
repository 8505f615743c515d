/*
 * Binds Rent listings to RecyclerView rows whose layout comes from the SORT given to the
 * constructor, and fills different views depending on which of three known layouts that is. Every
 * row gets the image, access, room space, floor layout, rent and name. The large and small layouts
 * add a label, a comment, a formatted management fee and a favourite toggle whose checked state is
 * read from saved favourites on each bind. The rank layout instead shows a plain management fee
 * and a ranking image. Row taps and toggle taps both go to one listener, which also receives the
 * sort.
 */
package jp.garlarel.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

import jp.garlarel.MainApplication;
import jp.garlarel.api.AppPreferences;
import jp.garlarel.goodroom_android.R;
import jp.garlarel.model.Rent;
import jp.garlarel.model.TopPage;
import jp.garlarel.util.ScreenUtils;

public class RentAdapter extends RecyclerView.Adapter<RentItemHolder> {

    public interface OnRentActionListener {
        void onRentClick(TopPage.SORT sort, int position, Rent rent);
        void onFavoriteToggle(TopPage.SORT sort, Rent rent, ToggleButton button);
    }

    private int layoutId;
    private List<Rent> rents;
    private OnRentActionListener clickListener;
    /**
     * Both paddings are converted from dp to pixels once, using the application context; they are
     * used only for HOTEL_PASS rows in the large layout.
     */
    final private int sidePadding = ScreenUtils.dpToPx(MainApplication.getAppContext(), 6);
    final private int bottomPadding = ScreenUtils.dpToPx(MainApplication.getAppContext(), 8);
    private TopPage.SORT sort;

    @Override
    public int getItemCount() {
        return rents.size();
    }

    @Override
    public void onBindViewHolder(RentItemHolder holder, final int position) {
        final Rent rent = rents.get(position);

        holder.rentArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clickListener != null) {
                    // The position and rent passed on are the ones captured when this row was
                    // bound.
                    clickListener.onRentClick(sort, position, rent);
                }
            }
        });

        // Prefers the phone image and falls back to the first list image. With neither, nothing is
        // loaded and the placeholder is shown.
        if (!TextUtils.isEmpty(rent.getSp_image_path())) {
            RequestCreator builder = Picasso.get().load(rent.getSp_image_path());
            builder.placeholder(R.drawable.img_placeholder_loading);
            builder.error(R.drawable.img_placeholder);
            builder.fit();
            builder.centerCrop();
            builder.into(holder.image);
        } else if (!TextUtils.isEmpty(rent.getList_image_path_1())) {
            RequestCreator builder = Picasso.get().load(rent.getList_image_path_1());
            builder.placeholder(R.drawable.img_placeholder_loading);
            builder.error(R.drawable.img_placeholder);
            builder.fit();
            builder.centerCrop();
            builder.into(holder.image);
        } else {
            // When neither path is set, any pending load into this recycled view is cancelled so
            // an earlier listing's image cannot replace the placeholder.
            Picasso.get().cancelRequest(holder.image);
            holder.image.setImageResource(R.drawable.img_placeholder);
        }

        holder.accessText.setText(rent.access(true, false));

        {
            TextView textView = holder.roomSpaceText;
            // The room space is formatted through the room_space_parenthesis string resource.
            textView.setText(textView.getContext().getString(R.string.room_space_parenthesis,
                    rent.getRoom_space()));
        }

        holder.layoutsText.setText(rent.getLayout());

        {
            // The fee is joined to the yen suffix as is, with no digit grouping applied here.
            holder.rentalFeeText.setText(rent.getRental_fee() + "円");
        }

        holder.titleText.setText(rent.getRent_name());

        // These branches compare against the layout fixed in the constructor. A layout other than
        // these three gets only the fields set above.
        if (layoutId == R.layout.top_contents_item_large) {
            // Visibility is set in both cases because holders are recycled; setting it in only one
            // case would let a row keep the previous row's label state.
            if (rent.isTomosSelect()) {
                holder.tomosLabel.setVisibility(View.VISIBLE);
            } else {
                holder.tomosLabel.setVisibility(View.GONE);
            }

            holder.commentText.setText(rent.getComment_by_gr());

            {
                holder.managementCostText.setText(rent.formattedManagementFee(Rent.ManagePrefix.LONG));
            }

            // お気に入りbutton
            List<String> stringList = AppPreferences.loadFav().getIds();
            boolean favorite = stringList.contains(rent.getRent_id());
            // setChecked does not fire the OnClickListener, so restoring the state while binding
            // never calls onFavoriteToggle.
            holder.favButton.setChecked(favorite);

            holder.favButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener == null || !(v instanceof ToggleButton)) {
                        return;
                    }
                    // The listener gets the button itself, so changing its checked state after the
                    // toggle is left to the listener.
                    clickListener.onFavoriteToggle(sort,rent,(ToggleButton) v);
                }
            });

            // The sort is fixed for the adapter, so in a HOTEL_PASS adapter every large row gets
            // the white background and the tighter padding.
            if (sort == TopPage.SORT.HOTEL_PASS) {
                Context context = MainApplication.getAppContext();
                holder.rentArea.setBackgroundColor(context.getResources().getColor(R.color.white));

                // コンテンツ部分を小さくする
                View container = holder.rentArea.findViewById(R.id.rent_info_container);
                // The padding is applied only when the layout contains this container.
                if (container != null) {
                    container.setPadding(sidePadding, 0, sidePadding, bottomPadding);
                }
            }

        } else if (layoutId == R.layout.top_contents_item_small) {
            if (rent.isTomosSelect()) {
                holder.tomosLabel.setVisibility(View.VISIBLE);
            } else {
                holder.tomosLabel.setVisibility(View.GONE);
            }

            holder.commentText.setText(rent.getComment_by_gr());

            {
                // The small layout uses the SHORT prefix, while the large layout uses LONG.
                holder.managementCostText.setText(rent.formattedManagementFee(Rent.ManagePrefix.SHORT));
            }

            // お気に入りbutton
            List<String> stringList = AppPreferences.loadFav().getIds();
            boolean favorite = stringList.contains(rent.getRent_id());
            holder.favButton.setChecked(favorite);
            holder.favButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener == null || !(v instanceof ToggleButton)) {
                        return;
                    }
                    clickListener.onFavoriteToggle(sort,rent,(ToggleButton) v);
                }
            });

        } else if (layoutId == R.layout.top_contents_item_rank){
            // The rank layout builds its fee text inline instead of using formattedManagementFee.
            holder.managementCostText.setText("管理費 " + rent.getManagement_cost() + "円");

            // Positions 0 to 4 select ranking1 to ranking5 in turn, and other positions set no
            // ranking image here.
            if (position == 0 ){
                holder.rankingImage.setImageResource(R.drawable.ranking1);
            }

            if (position == 1){
                holder.rankingImage.setImageResource(R.drawable.ranking2);
            }
            if (position == 2){
                holder.rankingImage.setImageResource(R.drawable.ranking3);
            }
            if (position == 3){
                holder.rankingImage.setImageResource(R.drawable.ranking4);
            }
            if (position == 4){
                holder.rankingImage.setImageResource(R.drawable.ranking5);
            }

        }
    }

    @Override
    public RentItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Every row is inflated from the single layout chosen by the sort; viewType is not used.
        View view = inflater.inflate(layoutId, parent, false);
        return new RentItemHolder(view);
    }

    public RentAdapter(List<Rent> rents, TopPage.SORT sort, OnRentActionListener clickListener) {
        this.rents = rents;
        this.sort = sort;
        // The layout is taken from the sort once, and onBindViewHolder then branches on it for
        // every row.
        this.layoutId = sort.itemLayoutId;
        this.clickListener = clickListener;
    }

}
