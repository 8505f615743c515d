/*
 * Keeps a most-recent-first list of viewed ids capped at 30 entries by trimming the oldest from
 * the end. add also writes the id onto the given Rent, so rent must be non-null.
 */
package jp.garlarel.data;

import java.util.ArrayList;
import java.util.List;

import jp.garlarel.model.Rent;

public class History {

    private static final int LOCAL_SIZE_LIMIT = 30;

    private java.util.List<String> ids = new ArrayList<>();

    public History() {
    }

    public History(List<String> ids) {
        this.ids = ids;
    }

    //既にあれば一番上に持ってくる
    public void add(String id, Rent rent) {
        rent.setRent_id(id);

        //重複があれば削除
        if (contains(id)) {
            delete(id);
        }

        //FIFO
        ids.add(0, id);

        limit();
    }

    public boolean contains(String id) {

        return ids.contains(id);

    }

    /**
     * indexOf returns -1 for an absent id, and remove(-1) throws an IndexOutOfBoundsException that
     * is caught here, so deleting an unknown id does nothing.
     */
    public void delete(String id) {

        try {
            int index = this.ids.indexOf(id);
            this.ids.remove(index);
        } catch (IndexOutOfBoundsException e) {
        }
    }

    public List<String> getIds() {
        return this.ids;
    }

    public void limit() {

        // Example: 31 entries remove index 30, the oldest, leaving 30; the loop also trims longer
        // lists passed in through a constructor or setIds.
        while (ids.size() > LOCAL_SIZE_LIMIT) {
            try {
                ids.remove(ids.size() - 1);

            } catch (ArrayIndexOutOfBoundsException e) {

            }
        }
    }

    public void setIds(ArrayList<String> ids) {
        this.ids = ids;
    }
}
