/*
 * Binds related rents into RecyclerView rows that show an image, a new label, a title, access,
 * fees, layout with size, and a favourite toggle. The source type decides how the title is built,
 * whether station access shows, which analytics event a row tap logs and which sort order the
 * opened detail gets. Favourite taps go through the hosting GoodroomActivity and then ask the
 * owning RentDetailFragment to refresh its sections. Row taps open a rent detail fragment through
 * Navigator.
 */
package jp.garlarel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.List;

import jp.garlarel.activity.GoodroomActivity;
import jp.garlarel.api.ApiRequest;
import jp.garlarel.api.AppPreferences;
import jp.garlarel.api.AppUtils;
import jp.garlarel.api.Navigator;
import jp.garlarel.api.PageType;
import jp.garlarel.fragment.RentDetailFragment;
import jp.garlarel.goodroom_android.R;
import jp.garlarel.model.Rent;
import jp.garlarel.util.AnalyticsTracker;

/**
 * 関連する物件の一覧を提供する Adapter
 */
public class RentListAdapter extends RecyclerView.Adapter<RentListAdapter.RentListHolder> {

  private ApiRequest sourceType;
  private List<Rent> rents;
  private RentDetailFragment fragment;

  /**
   * Sort order passed to the detail screen that a row tap opens; it stays NONE unless the
   * constructor maps the source to another value.
   */
  private PageType sortOrder = PageType.NONE;

  public RentListAdapter(ApiRequest sourceType, Context context, List<Rent> rents, RentDetailFragment fragmentToUpdate) {
    this.sourceType = sourceType;
    this.rents = rents;

    // SIMILAR maps to PageType.similar; SAME_BUILDING and every other source keep NONE.
    switch (sourceType) {
      case SIMILAR: sortOrder = PageType.similar; break;
      case SAME_BUILDING: sortOrder = PageType.NONE; break;
    }

    this.fragment = fragmentToUpdate;
  }

  @Override
  public int getItemCount() {
    return rents.size();
  }

  @Override
  public void onBindViewHolder(final RentListHolder holder, int position) {

    final Rent rent = rents.get(position);

    if (!AppUtils.isEmpty(rent.getSp_image_path())) {
      Picasso.get().load(rent.getSp_image_path())
        .placeholder(R.drawable.img_placeholder_loading).error(R.drawable.img_placeholder)
        .fit().centerCrop().into(holder.image);
    } else {
      // Cancelling matters on recycled holders: a load started for the previous rent could
      // otherwise finish later and overwrite the placeholder.
      Picasso.get().cancelRequest(holder.image);
      holder.image.setImageResource(R.drawable.img_placeholder);
    }

    if (rent.isNew()) {
      holder.newLabel.setVisibility(View.VISIBLE);
    } else {
      holder.newLabel.setVisibility(View.GONE);
    }

    if (sourceType == ApiRequest.SAME_BUILDING) {
      // The building name and room number are joined with no separator, and the station line is
      // hidden.
      holder.titleView.setText(rent.getBuildingName() + rent.getRoom_number());
      holder.stationView.setVisibility(View.GONE);
    } else {
      holder.titleView.setText(rent.getTitle_by_gr());
      holder.stationView.setVisibility(View.VISIBLE);
      holder.stationView.setText(rent.access(false, false));
    }

    holder.rentFeeView.setText(rent.getRental_fee() + "円");
    holder.manageFeeView.setText(rent.formattedManagementFee(Rent.ManagePrefix.SHORT));
    // For example, layout 1K and space 25 give "1K / 25㎡".
    holder.layoutView.setText(rent.getLayout() + " / " + rent.getRoom_space() + "㎡");

    // The favourite state is read from the saved favourites set on every bind, not from the rent
    // object.
    boolean isLiked = AppPreferences.loadFav().contains(rent.getRent_id());
    holder.favButton.setChecked(isLiked);

    holder.favButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // A ToggleButton has already flipped by the time onClick runs, so isChecked is the
        // requested new state.
        boolean nextFavState = holder.favButton.isChecked();

        // updateFavorite reports whether the change took effect, and only then is the rent object
        // updated.
        if (((GoodroomActivity)fragment.getActivity()).updateFavorite(rent, nextFavState, PageType.RENT_DETAIL)) {
          rent.setLiked(nextFavState);
        } else {
          // 無効な場合は実際にFav判定が変わらないので、変更前に戻す
          holder.favButton.setChecked(!nextFavState);
        }
        // Runs whether or not the change was accepted, so the fragment redraws its sections either
        // way.
        fragment.refreshSections();
      }
    });

    holder.root.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The lower-cased enum name forms the event name; for example, SAME_BUILDING gives
        // select_same_building.
        String sourceAction = sourceType.name().toLowerCase();

        AnalyticsTracker.getInstance().logEvent("select_" + sourceAction, "push", "rent_id="+rent.getRent_id());
        Navigator.showRentDetailFragment(fragment.getFragmentManager(), rent.getRent_id(), rent.getTitle_by_gr(), false, sortOrder);
      }
    });
  }

  @Override
  public RentListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.detail_rents_item, parent, false);
    return new RentListHolder(view);
  }

  // 出力するパーツを保持するクラス
  static class RentListHolder extends RecyclerView.ViewHolder {

    private View root;
    private ImageView image;
    private ImageView newLabel;
    private ToggleButton favButton;
    private TextView titleView;
    private TextView stationView;
    private TextView rentFeeView;
    private TextView manageFeeView;
    private TextView layoutView;

    RentListHolder(View view) {
      super(view);
      root = view.findViewById(R.id.root);
      image = view.findViewById(R.id.imageView);
      newLabel = view.findViewById(R.id.newLabel);
      favButton = view.findViewById(R.id.favBtn);
      titleView = view.findViewById(R.id.titleView);
      rentFeeView = view.findViewById(R.id.rentFeeView);
      manageFeeView = view.findViewById(R.id.manageFeeView);
      layoutView = view.findViewById(R.id.layoutView);
      stationView = view.findViewById(R.id.stationView);
    }
  }
}
