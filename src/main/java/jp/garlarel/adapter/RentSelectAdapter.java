/*
 * Lists rents in a selection dialog, with one text row per rent showing its title followed by its
 * room number.
 */
package jp.garlarel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;

import jp.garlarel.goodroom_android.R;
import jp.garlarel.model.Rent;

public class RentSelectAdapter extends ArrayAdapter<Rent> {

  private LayoutInflater inflater;

  public RentSelectAdapter(@NonNull Context context, @NonNull List<Rent> objects) {
    // Resource id 0 is passed because getView inflates its own layout instead of using
    // ArrayAdapter's default.
    super(context, 0, objects);
    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  @NonNull
  @Override
  public View getView(int position, View convertView, @NonNull ViewGroup parent) {
    Rent item = getItem(position);
    RentSelectHolder holder;

    // Rows are inflated once and then reused through the holder stored in the tag.
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.dialog_message_rents_select_item, null);
      holder = new RentSelectHolder(convertView);
      convertView.setTag(holder);
    } else {
      holder = (RentSelectHolder) convertView.getTag();
    }

    if (item != null) {
      String text;

      // With room number 203 the text becomes the title plus " 203号室"; a null room number leaves
      // just the title.
      if (item.getRoom_number() == null) {
        text = "";
      } else {
        text = " " + item.getRoom_number() + "号室";
      }

      text = item.getTitle_by_gr() + text;
      holder.textView.setText(text);
    }

    return convertView;
  }

  private static class RentSelectHolder {
    TextView textView;

    RentSelectHolder(View view) {
      textView = view.findViewById(R.id.textView);
    }
  }
}
