/*
 * Tests the keyword dialog of the SEARCH tab with a word history seeded as two entries. One test
 * types a word and presses Enter, then deletes and picks history rows around edit mode. The other
 * checks that a row tapped while editing is not applied. Results show in the keywordEdit of the
 * tab and the count on searchBtn.
 */
package jp.garlarel.fragment2;

import static jp.garlarel.fragment.SearchTabs.click;
import static jp.garlarel.fragment.SearchTabs.shown;
import static jp.garlarel.fragment.SearchTabs.text;
import static jp.garlarel.fragment.SearchTabs.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;

import jp.garlarel.AppHost;
import jp.garlarel.AppTestRunner;
import jp.garlarel.api.AppPreferences;
import jp.garlarel.fragment.SearchTabs;
import jp.garlarel.goodroom_android.R;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class KeywordSearchDialogTest {

    @Test
    public void typedOrRecentKeywordNarrowsTheSearch() {
        // The history is saved before the tab opens; word_list shows the words from row 1, so 中野
        // is row 1 and 渋谷 is row 2.
        AppPreferences.saveWordHistory(new ArrayList<>(Arrays.asList("中野", "渋谷")));
        Activity activity = SearchTabs.open();

        click(activity.findViewById(R.id.keywordEdit));
        EditText edit = (EditText) view(shown(KeywordSearchDialog.class), R.id.keywordEdit);
        // The dialog window spans the full activity height.
        assertEquals(activity.getWindow().getDecorView().getHeight(), edit.getRootView().getHeight());
        edit.setText("メゾネット");
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        AppHost.settle();
        assertEquals("メゾネット", text(activity, R.id.keywordEdit));
        assertEquals("1件のお部屋を表示", text(activity.findViewById(R.id.searchBtn), R.id.countView));

        click(activity.findViewById(R.id.keywordEdit));
        KeywordSearchDialog dialog = shown(KeywordSearchDialog.class);
        ListView words = (ListView) view(dialog, R.id.word_list);
        // edit_list toggles edit mode, where rows show a delete area instead of applying.
        click(view(dialog, R.id.edit_list));
        click(words.getChildAt(1).findViewById(R.id.click_area_delete));
        // Deleting row 1 removed 中野, which leaves 渋谷 as the only entry, now at row 1.
        assertEquals(Arrays.asList("渋谷"), AppPreferences.loadWordHistory());

        // A second tap leaves edit mode so that a row tap applies the word again.
        click(view(dialog, R.id.edit_list));
        click(words.getChildAt(1).findViewById(R.id.click_area));
        assertEquals("渋谷", text(activity, R.id.keywordEdit));
        assertEquals("2件のお部屋を表示", text(activity.findViewById(R.id.searchBtn), R.id.countView));
    }

    @Test
    public void aRowTappedWhileEditingIsNotApplied() {
        AppPreferences.saveWordHistory(new ArrayList<>(Arrays.asList("中野", "渋谷")));
        click(SearchTabs.open().findViewById(R.id.keywordEdit));
        KeywordSearchDialog dialog = shown(KeywordSearchDialog.class);
        click(view(dialog, R.id.edit_list));
        click(((ListView) view(dialog, R.id.word_list)).getChildAt(1).findViewById(R.id.click_area));
        // The dialog stays open because a tap in edit mode is not a pick.
        assertTrue(AppHost.fragments().contains(dialog));
    }
}
