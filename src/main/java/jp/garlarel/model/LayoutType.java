/*
 * Groups Layouts.keySort keys into three overlapping sets, one per person-count choice on the
 * search view (viewId 1 to 3), and adds, removes or tests those sets on a Layouts object.
 * Neighbouring sets share a key: keySort[1] is in sets 1 and 2, keySort[4] in sets 2 and 3.
 */
package jp.garlarel.model;

import java.io.Serializable;
import java.util.ArrayList;

import jp.garlarel.data.Layouts;
import jp.garlarel.util.ListUtils;

public class LayoutType implements Serializable {
    private final static String[][] typeKeys = new String[][]{
            new String[]{Layouts.keySort[0], Layouts.keySort[1]},
            new String[]{Layouts.keySort[1], Layouts.keySort[2], Layouts.keySort[3], Layouts.keySort[4]},
            new String[]{Layouts.keySort[4], Layouts.keySort[5], Layouts.keySort[6], Layouts.keySort[7], Layouts.keySort[8]}
    };

    public static void addForSearchView(Layouts layouts, int viewId) {
        // viewId is 1-based; a value outside 1 to 3 throws ArrayIndexOutOfBoundsException.
        layouts.addAll(typeKeys[viewId - 1]);
    }

    public void deleteForSearchView(Layouts layouts, boolean[] isPersonChecked, int viewId) {
        // Removing a set also removes the key it shares with a neighbour, so a neighbour's set is
        // added back when isPersonChecked still marks it; isPersonChecked is indexed 0 to 2 in set
        // order. Any viewId other than 1 or 2 is handled as 3.
        if (viewId == 1) {
            layouts.deleteAll(typeKeys[0]);
            if (isPersonChecked[1]) {
                layouts.addAll(typeKeys[1]);
            }
        } else {
            if (viewId == 2) {
                layouts.deleteAll(typeKeys[1]);
                if (isPersonChecked[0]) {
                    layouts.addAll(typeKeys[0]);
                }
                if (isPersonChecked[2]) {
                    layouts.addAll(typeKeys[2]);
                }
            } else {
                layouts.deleteAll(typeKeys[2]);
                if (isPersonChecked[1]) {
                    layouts.addAll(typeKeys[1]);
                }
            }
        }
    }

    public static boolean isCheckedPerson1(Layouts layouts) {
        return layouts.is_choose(typeKeys[0]);
    }

    public static boolean isCheckedPerson2(Layouts layouts) {
        return layouts.is_choose(typeKeys[1]);
    }

    public static boolean isCheckedPerson3(Layouts layouts) {
        return layouts.is_choose(typeKeys[2]);
    }

    public static String getChosenJa(Layouts layouts, String delimiter) {
        ArrayList<String> chosenJa = new ArrayList<>();
        // Walks keySort so labels come out in that fixed order, not in the order they were chosen.
        for (String str : Layouts.keySort) {
            if (layouts.is_choose(str)) {
                chosenJa.add(layouts.getLayouts().get(str).getName_ja());
            }
        }

        String layoutsJa = "";
        if (chosenJa.size() > 0) {
            layoutsJa += ListUtils.join(delimiter, chosenJa);
        }

        return layoutsJa;
    }
}
