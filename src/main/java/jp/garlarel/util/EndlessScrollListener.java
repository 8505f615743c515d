/*
 * Calls loadMore when a scroll leaves a RecyclerView's last item on screen. The test compares the
 * item count with the first visible position plus the number of attached child views.
 */
package jp.garlarel.util;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    private LinearLayoutManager layoutManager;
    int visibleItemCount;
    int totalItemCount;
    int firstVisiblePosition;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        visibleItemCount = recyclerView.getChildCount();
        totalItemCount = layoutManager.getItemCount();
        firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();

        // Exact equality: with 30 items, first visible 25 and 5 children, 25+5=30 fires. Each
        // further onScrolled call while this holds calls loadMore again.
        boolean isLastPage = (totalItemCount == firstVisiblePosition + visibleItemCount);
        if (isLastPage) {
            loadMore();
        }
    }

    public abstract void loadMore();
}
