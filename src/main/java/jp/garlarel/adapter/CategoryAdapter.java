/*
 * Shows each flag of a SearchFlags object as a tile in a RecyclerView, with a picture loaded by
 * Picasso from the flag's image URL and its category name broken into lines. The constructor works
 * out one tile width, height and right margin from the parent width. onCreateViewHolder then
 * applies those sizes to every inflated item container. Taps on a tile's image go to the listener
 * set with setCategoryClickListener, passing the holder's current position; until a listener is
 * set, taps do nothing.
 */
package jp.garlarel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

import jp.garlarel.goodroom_android.R;
import jp.garlarel.model.SearchFlags;
import jp.garlarel.util.ScreenUtils;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {

    public interface OnCategoryClickListener {
        void onCategoryClick(int position);
    }

    static class CategoryViewHolder extends RecyclerView.ViewHolder {
        private ImageView categoryImage;
        private TextView categoryTitle;

        public CategoryViewHolder(View itemView) {
            super(itemView);

            categoryImage = itemView.findViewById(R.id.categoryImageView);
            categoryTitle = itemView.findViewById(R.id.categoryTitleView);
        }
    }

    private SearchFlags searchFlags;
    private OnCategoryClickListener categoryClickListener;
    private final int itemHeight;
    private final int itemWidth;
    private final int margin;
    /**
     * A newline is appended after every occurrence of each string, in this order. For example,
     * "一人暮らし・二人暮らし" becomes "一人暮らし\n・\n二人暮らし\n".
     */
    private final String[] tokens = {"一人暮らし", "二人暮らし", "、", "・"};

    @Override
    public int getItemCount() {
        // The flag list is read on every call, so the SearchFlags object and its list must not be
        // null.
        return searchFlags.getFlags().size();
    }

    @Override
    public void onBindViewHolder(final CategoryViewHolder holder, int position) {
        List<SearchFlags.Flag> flagList = searchFlags.getFlags();

        // リストから位置で指定して
        SearchFlags.Flag flag = flagList.get(position);

        // URLから画像表示
        String url = flag.getCategory_image_fullpath();
        RequestCreator builder = Picasso.get().load(url);
        builder.fit();
        builder.centerCrop();
        builder.into(holder.categoryImage);

        // カテゴリ名
        String category_name = flag.getCategory_name();

        // 改行入れたり入れなかったり
        for (String token: tokens) {
            // The call replaces all occurrences of the token, and names with no token are left as
            // they are.
            category_name = category_name.replace(token, token + "\n");
        }
        holder.categoryTitle.setText(category_name);

        // クリックリスナー
        holder.categoryImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(categoryClickListener != null) {
                    // The position is read at click time rather than captured at bind time, so a
                    // holder that has moved reports where it is now. RecyclerView returns
                    // NO_POSITION (-1) if the item was removed before the next layout.
                    categoryClickListener.onCategoryClick(holder.getAdapterPosition());
                }
            }
        });

    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.top_contents_category_item, parent, false);

        // アイテムの幅は親ビュー幅からspaceとmarginを除いた幅
        View container = view.findViewById(R.id.containerView);
        // The container gets new RelativeLayout.LayoutParams, which extend MarginLayoutParams;
        // that is what makes the cast on the following line succeed.
        ViewGroup.LayoutParams lp = new RelativeLayout.LayoutParams(itemWidth, itemHeight);
        container.setLayoutParams(lp);
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
        // Only the right margin is set, which leaves a gap between neighbouring tiles.
        mlp.setMargins(0,0,margin,0);
        container.setLayoutParams(mlp);

        return new CategoryAdapter.CategoryViewHolder(view);
    }

    public CategoryAdapter(SearchFlags searchFlags, int parentWidth, Context context) {
        this.searchFlags = searchFlags;
        this.margin = ScreenUtils.dpToPx(context, 16);
        // The tile is half of what remains after 24dp, two margins and 8dp are taken off, capped
        // at 200dp. At density 1 with parentWidth 360 this gives (360-24-32-8)/2 = 148. With
        // parentWidth 600 it gives 268, which is capped to 200.
        this.itemWidth = Math.min((parentWidth -
                ScreenUtils.dpToPx(context, 24) -
                margin*2 -
                ScreenUtils.dpToPx(context, 8)) / 2, ScreenUtils.dpToPx(context, 200));
        // This keeps a 16:9 shape using integer division, so 148 gives 83 and 200 gives 112.
        this.itemHeight = itemWidth * 9 / 16;
    }

    public void setCategoryClickListener(OnCategoryClickListener listener) {
        categoryClickListener = listener;
    }

}
