/*
 * List of saved search conditions together with the result string of the response that carried
 * them.
 */
package jp.garlarel.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 保存した検索条件の一覧
 */
public class SearchSavedResult {

    private String result;
    private List<SearchSaved> search_conditions = new ArrayList<>();

    public String getResult() {
        return result;
    }

    public List<SearchSaved> getSearch_conditions() {
        return search_conditions;
    }

    public void setResult(String result) {
        this.result = result;
    }

    /**
     * Replaces the list object itself and does not copy it, so later changes to the caller's list
     * show through here.
     */
    public void setSearch_conditions(ArrayList<SearchSaved> search_conditions) {
        this.search_conditions = search_conditions;
    }
}
