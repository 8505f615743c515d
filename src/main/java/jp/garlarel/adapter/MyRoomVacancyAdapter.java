/*
 * Shows a user's saved vacant rooms as list rows, binding each Rent's photo, favourite state,
 * title, fees, room info and access text, and turning taps into RentActionListener calls tagged
 * with PageType.MYROOM_VACANCY. getView reuses row views through a VacancyViewHolder kept in the
 * row's tag. Click handlers find their Rent again through tags set during binding: the holder's
 * position for the whole row, and an Integer position on the photo and on the favourite button.
 * The favourite check state is read from AppPreferences.loadFav() on every bind, so it follows
 * whatever that store holds at that moment.
 */
package jp.garlarel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

import jp.garlarel.goodroom_android.R;
import jp.garlarel.api.AppPreferences;
import jp.garlarel.api.AppUtils;
import jp.garlarel.api.PageType;
import jp.garlarel.model.Rent;
import jp.garlarel.view.RentActionListener;

public class MyRoomVacancyAdapter extends ArrayAdapter<Rent> {
    /**
     * Caches the child views of one row so recycled rows skip findViewById; position records which
     * list item the row currently shows and is read back by onDetailClicked.
     */
    static class VacancyViewHolder {
        ImageView rentImage;
        ToggleButton favButton;
        TextView titleView;
        TextView rentalFeeView;
        TextView managementFeeView;
        TextView depositFeeView;
        TextView rewardFeeView;
        TextView intermediaryFeeView;
        TextView roomInfoView;
        TextView accessView;
        View thetaLabel;
        private int position;

        public VacancyViewHolder(View view) {
            view.findViewById(R.id.imageFrame);
            rentImage = view.findViewById(R.id.rentImage);
            favButton = view.findViewById(R.id.favBtn);
            titleView = view.findViewById(R.id.rentTitle);
            rentalFeeView = view.findViewById(R.id.rentalFee);
            managementFeeView = view.findViewById(R.id.managementCost);
            depositFeeView = view.findViewById(R.id.depositFee);
            rewardFeeView = view.findViewById(R.id.rewardFee);
            intermediaryFeeView = view.findViewById(R.id.intermediaryFee);
            roomInfoView = view.findViewById(R.id.roomInfo);
            accessView = view.findViewById(R.id.access);
            thetaLabel = view.findViewById(R.id.thetaLabel);
        }

    }

    private LayoutInflater inflater;
    private RentActionListener listener;
    /**
     * Holds a separate copy of the rents passed in. The items shown and returned by getItem come
     * from the ArrayAdapter's own list, which the constructor fills from this copy.
     */
    private ArrayList<Rent> rentList = new ArrayList<Rent>();

    public MyRoomVacancyAdapter(RentActionListener listener, Context context, ArrayList<Rent> rents) {
        // The superclass gets a fresh empty list rather than the caller's, so later changes to the
        // caller's list do not alter this adapter's items; resource id 0 is never used because
        // getView inflates its own layout.
        super(context, 0, new ArrayList<Rent>());
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listener = listener;
        rentList.addAll(rents);
        this.addAll(rentList);
    }

    private void onDetailClicked(View v) {
        // v is the row view, whose tag is the holder; the position it holds was written by the
        // latest getView, so a recycled row reports the item it now shows.
        VacancyViewHolder holder = (VacancyViewHolder) v.getTag();
        Rent rent = getItem(holder.position);
        if (rent != null && listener != null) {
            listener.onDetailClicked(rent, PageType.MYROOM_VACANCY);
        }
    }

    private void onPhotoClicked(View v) {
        // The tag holds the Integer position written at bind time, so a recycled image view opens
        // the item it currently shows.
        int position = (int) v.getTag();
        Rent rent = getItem(position);
        if (rent != null && listener != null) {
            listener.onPhotoClicked(rent);
        }
    }

    private void onFavoriteClicked(View v) {
        int position = (int) v.getTag();
        Rent rent = getItem(position);
        // The instanceof check guards the cast, so the listener receives the tapped view typed as
        // a ToggleButton.
        if (rent != null && v instanceof ToggleButton && listener != null) {
            listener.onFavoriteToggled(rent, (ToggleButton) v, PageType.MYROOM_VACANCY);
        }
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
        Rent rent = getItem(position);

        VacancyViewHolder holder = null;
        // A new row is inflated and its holder stored in the tag. A recycled row reuses its
        // holder, and its old click listeners are cleared before new ones are set below.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.myroom_fav_vacancy_item, parent, false);
            holder = new VacancyViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (VacancyViewHolder) convertView.getTag();
            convertView.getRootView().setOnClickListener(null);
            holder.rentImage.setOnClickListener(null);
            holder.favButton.setOnClickListener(null);
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDetailClicked(v);
            }
        });

        // With no image path no request is made, and the image view shows the placeholder.
        if (!AppUtils.isEmpty(rent.getList_image_path_1())) {
            RequestCreator creator = Picasso.get().load(rent.getList_image_path_1());
            creator.placeholder(R.drawable.img_placeholder_loading);
            creator.error(R.drawable.img_placeholder);
            creator.fit();
            creator.centerCrop();
            creator.into(holder.rentImage);
        } else {
            // Cancelling matters on recycled rows: a pending load for the previous item could
            // otherwise finish later and replace the placeholder with that item's photo.
            Picasso.get().cancelRequest(holder.rentImage);
            holder.rentImage.setImageResource(R.drawable.img_placeholder);
        }
        holder.rentImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPhotoClicked(v);
            }
        });
        // Position tags are refreshed on every bind because the same image view and button serve
        // different items as the list scrolls.
        holder.rentImage.setTag(position);

        // setChecked does not call an OnClickListener, so restoring the saved state here never
        // fires onFavoriteClicked.
        holder.favButton.setChecked(AppPreferences.loadFav().contains(rent.getRent_id()));
        holder.favButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFavoriteClicked(v);
            }
        });
        holder.favButton.setTag(position);

        // Setting an empty string clears any title left over from the item this recycled row
        // showed before.
        if (!AppUtils.isEmpty(rent.getTitle_by_gr()))
            holder.titleView.setText(rent.getTitle_by_gr());
        else
            holder.titleView.setText("");
        holder.rentalFeeView.setText(rent.formattedRentalFee());
        holder.managementFeeView.setText(rent.formattedManagementFee(Rent.ManagePrefix.LONG));
        holder.depositFeeView.setText(rent.formattedDepositFee());
        holder.rewardFeeView.setText(rent.formattedRewardFee());
        holder.intermediaryFeeView.setText(rent.formattedIntermediaryFee());
        holder.roomInfoView.setText(rent.roomInfo());
        holder.accessView.setText(rent.access(true, true));

        // The label is shown only when the rent's theta tag flag is set; GONE also removes the
        // label's space from the layout.
        holder.thetaLabel.setVisibility(rent.isTheta_tag_select() ? View.VISIBLE : View.GONE);
        holder.position = position;
        convertView.setTag(holder);
        return convertView;
    }
}
