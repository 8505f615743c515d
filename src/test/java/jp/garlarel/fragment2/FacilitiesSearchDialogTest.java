/*
 * Walks the facilities dialog from the SEARCH tab through each kind of condition: building type,
 * walk time, room space and required equipment. After each one it checks how the live count under
 * confirmBtn falls, from 6 to 2 to 1. It then confirms and checks the joined summary and the count
 * on the tab.
 */
package jp.garlarel.fragment2;

import static jp.garlarel.fragment.SearchTabs.accept;
import static jp.garlarel.fragment.SearchTabs.click;
import static jp.garlarel.fragment.SearchTabs.shown;
import static jp.garlarel.fragment.SearchTabs.text;
import static jp.garlarel.fragment.SearchTabs.view;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import jp.garlarel.AppTestRunner;
import jp.garlarel.dialog.SpaceRangeDialog;
import jp.garlarel.dialog.WalkMinutesDialog;
import jp.garlarel.fragment.SearchTabs;
import jp.garlarel.goodroom_android.R;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class FacilitiesSearchDialogTest {

    @Test
    public void preferencesAndEquipmentNarrowTheSearch() {
        Activity activity = SearchTabs.open();
        click(activity.findViewById(R.id.desire_btn));
        FacilitiesSearchDialog dialog = shown(FacilitiesSearchDialog.class);
        View count = view(dialog, R.id.confirmBtn);
        click(view(dialog, R.id.mansionBtn));
        assertEquals("6部屋", text(count, R.id.countView));

        click(view(dialog, R.id.walkMinutesBtn));
        // Walk picker index 2 shows as 10分以内.
        shown(WalkMinutesDialog.class).getPicker1().setValue(2);
        accept(shown(WalkMinutesDialog.class));
        assertEquals("10分以内", text(view(dialog, R.id.walkMinutesBtn), R.id.textView));

        click(view(dialog, R.id.roomSpaceBtn));
        // Space picker index 6 gives the 40㎡〜 lower bound seen in the summary.
        shown(SpaceRangeDialog.class).getPicker1().setValue(6);
        accept(shown(SpaceRangeDialog.class));
        assertEquals("2部屋", text(count, R.id.countView));

        click(view(dialog, R.id.requiredBtn));
        RequiredConditionsFragment required = shown(RequiredConditionsFragment.class);
        ListView conditions = (ListView) view(required, R.id.listView1);
        // Row 3 of the required list is the オートロック checkbox, whose label is its own text.
        assertEquals("オートロック", text(conditions.getChildAt(3), R.id.checkbox));
        click(conditions.getChildAt(3).findViewById(R.id.checkbox));
        click(view(required, R.id.confirmText));
        assertEquals("オートロック", text(view(dialog, R.id.requiredBtn), R.id.textView));
        assertEquals("1部屋", text(count, R.id.countView));

        click(view(dialog, R.id.confirmText));
        // The summary joins the choices with slashes in the order required, walk, space, building
        // type.
        assertEquals("オートロック/10分以内/40㎡〜/マンション", text(activity, R.id.desire_text));
        assertEquals("1件のお部屋を表示", text(activity.findViewById(R.id.searchBtn), R.id.countView));
    }
}
