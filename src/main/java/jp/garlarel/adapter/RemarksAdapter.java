/*
 * Binds a list of rent remarks into a RecyclerView, with one detail_remarks_item row per remark
 * showing its title and detail text.
 */
package jp.garlarel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import jp.garlarel.goodroom_android.R;
import jp.garlarel.model.RentRemarks;

public class RemarksAdapter extends RecyclerView.Adapter<RemarksAdapter.RemarkHolder> {

  private LayoutInflater inflater;
  private List<RentRemarks> remarks;

  public RemarksAdapter(@NonNull Context context, @NonNull List<RentRemarks> remarks) {
    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // The list is kept by reference, so the caller owns it and must notify the adapter after
    // changing it.
    this.remarks = remarks;
  }

  @Override
  public int getItemCount() {
    return remarks.size();
  }

  @Override
  public void onBindViewHolder(RemarkHolder holder, int position) {
    // Positions map directly onto the list, and getItemCount reports its size.
    RentRemarks remark = remarks.get(position);
    holder.titleText.setText(remark.getTitle());
    holder.bodyText.setText(remark.getDetail_text());
  }

  @Override
  public RemarkHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      // Uses the inflater built from the constructor's context rather than the parent's.
      View view = inflater.inflate(R.layout.detail_remarks_item, parent, false);
      return new RemarkHolder(view);
  }

  static class RemarkHolder extends RecyclerView.ViewHolder {
    private TextView titleText;
    private TextView bodyText;

    RemarkHolder(View view) {
      super(view);
      titleText = view.findViewById(R.id.title);
      bodyText = view.findViewById(R.id.body);
    }
  }
}
