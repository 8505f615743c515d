/*
 * Binds a list of column articles to RecyclerView rows that all use the item layout named by the
 * SORT given to the constructor. Each bind sets the title and text and loads the article image
 * with Picasso, falling back to a placeholder. A tap on the row area reports the sort, the
 * position and the article to the listener passed in at construction.
 */
package jp.garlarel.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

import jp.garlarel.goodroom_android.R;
import jp.garlarel.model.TopPage;

public class ColumnAdapter extends RecyclerView.Adapter<ColumnAdapter.ColumnViewHolder> {

    public interface OnColumnClickListener {
        void onColumnClick(TopPage.SORT sort, int position, TopPage.ColumnArticle columnArticle);
    }

    private int itemLayoutId;
    private List<TopPage.ColumnArticle> columns;
    private OnColumnClickListener clickListener;
    /**
     * The sort is handed back unchanged with every click, so the listener can tell which sort the
     * tapped row belongs to.
     */
    private TopPage.SORT sort;

    static class ColumnViewHolder extends RecyclerView.ViewHolder {

        public View columnArea;
        public ImageView columnImage;
        public TextView columnTitle;
        public TextView columnText;

        public ColumnViewHolder(final View itemView) {
            super(itemView);

            columnArea = itemView.findViewById(R.id.column_area);
            columnImage = itemView.findViewById(R.id.column_image);
            columnTitle = itemView.findViewById(R.id.column_title);
            columnText = itemView.findViewById(R.id.column_text);
        }
    }

    public ColumnAdapter(List<TopPage.ColumnArticle> columns, TopPage.SORT sort, OnColumnClickListener clickListener) {
        this.columns = columns;
        this.sort = sort;
        // The layout id is read once here, and every row uses it; onCreateViewHolder ignores
        // viewType.
        this.itemLayoutId = sort.itemLayoutId;
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return columns.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ColumnViewHolder holder, int position) {
        TopPage.ColumnArticle columnArticle = columns.get(position);

        holder.columnArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clickListener != null) {
                    // The position and article are the ones captured when this row was last bound.
                    clickListener.onColumnClick(sort, position, columnArticle);
                }
            }
        });

        // With no image path nothing is loaded, and the view shows the placeholder.
        if (!TextUtils.isEmpty(columnArticle.getColumnImagePath())) {
            RequestCreator builder = Picasso.get().load(columnArticle.getColumnImagePath());
            builder.placeholder(R.drawable.img_placeholder_loading);
            builder.error(R.drawable.img_placeholder);
            // fit() waits until the ImageView has been measured and resizes to its bounds, and
            // centerCrop() fills those bounds, cropping any overflow.
            builder.fit();
            builder.centerCrop();
            builder.into(holder.columnImage);
        } else {
            // Cancelling any pending load into this recycled view stops an earlier article's image
            // from arriving later and covering the placeholder.
            Picasso.get().cancelRequest(holder.columnImage);
            holder.columnImage.setImageResource(R.drawable.img_placeholder);
        }

        holder.columnTitle.setText(columnArticle.getColumnTitle());
        holder.columnText.setText(columnArticle.getColumnText());
    }

    @NonNull
    @Override
    public ColumnViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView adds the view itself; the parent is still
        // passed so the layout's size attributes are resolved.
        View view = inflater.inflate(itemLayoutId, parent, false);
        return new ColumnViewHolder(view);
    }


}
