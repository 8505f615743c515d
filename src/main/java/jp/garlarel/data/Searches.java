/*
 * Keeps a most-recent-first list of Search entries. add inserts at index 0 with no deduplication
 * or trimming. The limit of 5 is not enforced here and is only exposed through getSizeLimit.
 */
package jp.garlarel.data;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Searches {

    private static final int SIZE_LIMIT = 5;

    private List<Search> searches = new ArrayList<>();

    public Searches() {
    }

    public static int getSizeLimit() {
        return SIZE_LIMIT;
    }

    public void add(Search search, Context context) {

        this.searches.add(0, search);

    }

    public void delete(int num) {
        this.searches.remove(num);
    }

    public List<Search> getSearches() {
        return searches;
    }

    public void setSearches(List<Search> searches) {
        this.searches = searches;
    }

}
