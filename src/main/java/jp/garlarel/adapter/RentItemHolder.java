/*
 * Holds the child views of one rent list row. They are looked up by id once, when the holder is
 * created, and exposed as public fields for whichever adapter binds them.
 */
package jp.garlarel.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;

import jp.garlarel.goodroom_android.R;

public class RentItemHolder extends RecyclerView.ViewHolder {

  public View rentArea;
  public View tomosLabel;
  public ToggleButton favButton;
  public ImageView image;
  public TextView titleText;
  public TextView commentText;
  public TextView accessText;
  public TextView roomSpaceText;
  public TextView managementCostText;
  public TextView rentalFeeText;
  public TextView layoutsText;
  public ImageView rankingImage;

  /**
   * findViewById returns null for an id the inflated layout lacks, so a layout missing one of
   * these parts leaves that field null.
   */
  public RentItemHolder(View view) {
    super(view);

    rentArea = view.findViewById(R.id.rent_area);
    tomosLabel = view.findViewById(R.id.tomos_label);
    favButton = view.findViewById(R.id.rent_fav);
    image = view.findViewById(R.id.rent_image);
    commentText = view.findViewById(R.id.rent_gr_comment);
    titleText = view.findViewById(R.id.rent_title);
    accessText = view.findViewById(R.id.access);
    roomSpaceText = view.findViewById(R.id.room_space);
    managementCostText = view.findViewById(R.id.management_cost);
    layoutsText = view.findViewById(R.id.layouts);
    rentalFeeText = view.findViewById(R.id.rental_fee);
    rankingImage = view.findViewById(R.id.ranking);
  }
}
