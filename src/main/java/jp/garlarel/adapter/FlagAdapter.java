/*
 * Shows each search category as a tile with a remotely loaded image and its name, reusing recycled
 * views.
 */
package jp.garlarel.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.squareup.picasso.Picasso;

import java.util.List;

import jp.garlarel.goodroom_android.R;
import jp.garlarel.model.SearchFlags;

/**
 * 検索カテゴリのタイル。タップはリストの OnItemClickListener が受ける
 */
public class FlagAdapter extends ArrayAdapter<SearchFlags.Flag> {

    public FlagAdapter(@NonNull Activity activity, int resource, @NonNull List<SearchFlags.Flag> flags) {
        super(activity, resource, flags);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        if (convertView == null) {
            // Inflated against parent without attaching, so the layout's own params apply.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.top_contents_category_item, parent, false);
        }
        SearchFlags.Flag flag = getItem(position);
        ImageView image = convertView.findViewById(R.id.categoryImageView);
        // fit() waits until the view is measured and scales the image to its size, centerCrop
        // filling it; Picasso cancels any earlier load into a recycled view.
        Picasso.get().load(flag.getCategory_image_fullpath()).fit().centerCrop().into(image);
        ((TextView) convertView.findViewById(R.id.categoryTitleView)).setText(flag.getCategory_name());
        return convertView;
    }
}
