/*
 * Keeps a most-recent-first list of ids capped at LOCAL_SIZE_LIMIT. update sends true to add and
 * false to delete. The booleans that add and delete return report whether the change held.
 */
package jp.garlarel.data;

import java.util.ArrayList;
import java.util.List;

public class Fav {

    public static final int LOCAL_SIZE_LIMIT = 30;

    private java.util.List<String> ids = new ArrayList<>();

    public Fav() {
    }

    public Fav(List<String> ids) {
        this.ids = ids;
    }

    /**
     * Runs right after add inserts at index 0, so the entry it removes is the id just added.
     * Example: with 30 ids, adding a new one makes 31, which is removed again, and the method
     * returns false, leaving the list as it was.
     */
    private boolean limit() {

        if (ids.size() > LOCAL_SIZE_LIMIT) {
            ids.remove(0);

            return false;
        }

        return true;
    }

    /**
     * Re-adding an id already present moves it to the front without growing the list, so it never
     * trips the limit. no_limit skips the cap entirely.
     */
    protected boolean add(String id, boolean no_limit) {

        //重複があれば削除
        if (this.contains(id)) {
            ids.remove(id);
        }

        ids.add(0, id);

        if (no_limit) {
            return true;
        }

        return limit();

    }

    public boolean contains(String id) {

        return ids.contains(id);
    }

    protected boolean delete(String id) {

        try {
            int index = this.ids.indexOf(id);
            if (index >= 0) {
                this.ids.remove(index);
            }

        } catch (ArrayIndexOutOfBoundsException e) {
            return false;
        }

        return true;

    }

    public List<String> getIds() {
        return this.ids;
    }

    public void setIds(ArrayList<String> ids) {
        this.ids = ids;
    }

    public boolean update(String id, boolean val, boolean no_limit) {
        if (val) {
            return add(id, no_limit);
        } else {
            return delete(id);
        }
    }
}
