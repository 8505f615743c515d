/*
 * Holds the list of large areas and finds one by code or by ename. makeDefaultLargeAreas returns a
 * list holding only the area from LargeArea.makeDefaultLargeArea. Code lookup falls back to the
 * first area when nothing matches, while ename lookup returns null.
 */
package jp.garlarel.model;

import java.util.ArrayList;

import jp.garlarel.data.LargeArea;

public class LargeAreas {

    private ArrayList<LargeArea> large_areas = new ArrayList<>();

    public static LargeAreas makeDefaultLargeAreas() {
        LargeAreas aLargeAreas = new LargeAreas();

        LargeArea largeArea = LargeArea.makeDefaultLargeArea();

        aLargeAreas.large_areas.add(largeArea);

        return aLargeAreas;
    }

    public String enameFromCd(String cd) {
        try {
            // An unmatched code yields the first area's ename; a null code throws
            // NullPointerException in getLargeAreaByCode, which is caught here and gives "".
            return getLargeAreaByCode(cd).getLarge_area_ename();
        } catch (java.lang.NullPointerException e) {
            return "";
        }
    }

    public LargeArea get(int position) {
        if (large_areas == null) {
            return null;
        }

        // position must be in range; the null check only covers a list set to null through
        // setLarge_areas.
        return large_areas.get(position);
    }

    public ArrayList<String> getJaList() {
        ArrayList<String> jaList = new ArrayList<>(this.large_areas.size());

        for (LargeArea largeArea : large_areas) {
            jaList.add(largeArea.getLarge_area_detail_name());
        }

        return jaList;
    }

    public LargeArea getLargeAreaByCode(String code) {
        for (LargeArea   largeArea : this.large_areas) {
            if (code.equals(largeArea.getLarge_area_cd())) {
                return largeArea;
            }
        }

        return this.large_areas.get(0);
    }

    public LargeArea getLargeAreaByEname(String lEname) {
        for (LargeArea   largeArea : this.large_areas) {
            // Exact, case-sensitive comparison; a null lEname throws.
            if (lEname.equals(largeArea.getLarge_area_ename())) {
                return largeArea;
            }
        }

        return null;
    }

    public ArrayList<LargeArea> getLarge_areas() {

        return large_areas;
    }

    public void setLarge_areas(ArrayList<LargeArea> large_areas) {
        this.large_areas = large_areas;
    }
}
