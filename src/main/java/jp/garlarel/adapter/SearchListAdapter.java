/*
 * Adapts either a saved-search list or a search history list to text rows, chosen by which
 * constructor is used. Taps on a row or its delete area are passed, with the row's position, to an
 * optional OnItemActionListener, and the delete area's visibility follows the fragment's edit flag
 * for that list.
 */
package jp.garlarel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import jp.garlarel.data.Search;
import jp.garlarel.data.SearchHistories;
import jp.garlarel.data.Searches;
import jp.garlarel.fragment.SearchConditionFragment;
import jp.garlarel.goodroom_android.R;

/**
 * Rows of saved searches or of the search history. The delete area shows while the fragment's
 * matching list is in edit mode. Rows without a listener (the fragment's local fallback list) do
 * nothing on tap.
 */
public class SearchListAdapter extends BaseAdapter {

    public interface OnItemActionListener {
        void onItemClick(int position, View view);
        void onItemDelete(int position, View view);
    }

    private Context context;
    private SearchConditionFragment fragment;
    /**
     * Each constructor sets only one of searches and histories; items and getView use searches
     * whenever it is non-null.
     */
    private Searches searches;
    private SearchHistories histories;
    private OnItemActionListener listener;

    public SearchListAdapter(Context context, SearchConditionFragment fragment, Searches searches) {
        this.context = context;
        this.fragment = fragment;
        this.searches = searches;
    }

    public SearchListAdapter(Context context, SearchConditionFragment fragment, SearchHistories histories) {
        this.context = context;
        this.fragment = fragment;
        this.histories = histories;
    }

    public void setOnItemActionListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    private List<Search> items() {
        // Looked up on each call rather than cached.
        return searches != null ? searches.getSearches() : histories.getSearchHistories();
    }

    @Override
    public int getCount() {
        return items().size();
    }

    @Override
    public Search getItem(int position) {
        return items().get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions; they shift when rows are removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_word_history, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.word)).setText(getItem(position).getAllJa());
        convertView.findViewById(R.id.click_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so one set after binding still gets the tap;
                // position is the one bound here.
                if (listener != null) listener.onItemClick(position, v);
            }
        });
        // Edit mode is read only while binding, so toggling it shows or hides delete areas only
        // once rows are rebound.
        boolean editing = searches != null ? fragment.isSaveEditing() : fragment.isHistoryEditing();
        View delete = convertView.findViewById(R.id.click_area_delete);
        delete.setVisibility(editing ? View.VISIBLE : View.GONE);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onItemDelete(position, v);
            }
        });
        return convertView;
    }
}
