/*
 * Keeps a most-recent-first list of Search entries capped at 30. add removes earlier entries with
 * an equal getJaLocationWordCondition and puts the new search at the front. It returns false when
 * such a duplicate was found, so callers can tell a fresh entry from a re-run.
 */
package jp.garlarel.data;

import java.util.ArrayList;

public class SearchHistories {

    private ArrayList<Search> searchHistories = new ArrayList<>();
    private final int SIZE_LIMIT = 30;

    public SearchHistories() {

    }

    public boolean add(Search search) {

        boolean isAddable = true;

        //既にあればdelete
        String jaLocationWordCondition = search.getJaLocationWordCondition();
        for (int i = 0; i < this.searchHistories.size(); i++){
            String contained = this.searchHistories.get(i).getJaLocationWordCondition();

            // Calls equals on the stored condition, so stored entries must not return null from
            // getJaLocationWordCondition.
            if (contained.equals(jaLocationWordCondition)) {
                this.delete(i);

                isAddable = false;
            }
        }

        this.searchHistories.add(0, search);

        limit();

        return isAddable;
    }

    public void delete(int num) {
        this.searchHistories.remove(num);
    }

    public ArrayList<Search> getSearchHistories() {
        return searchHistories;
    }

    /**
     * add grows the list by one at most, so removing the single entry at index 30, the oldest,
     * brings it back to 30.
     */
    public void limit() {
        if (this.searchHistories.size() > SIZE_LIMIT) {
            this.searchHistories.remove(SIZE_LIMIT);
        }

    }

    public void setSearchHistories(ArrayList<Search> searchHistories) {
        this.searchHistories = searchHistories;
    }

}
