/*
 * Robolectric test that picking the third category on the search tab opens a result list showing
 * that category's two rooms.
 */
package jp.garlarel.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import jp.garlarel.AppHost;
import jp.garlarel.AppTestRunner;
import jp.garlarel.goodroom_android.R;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class SearchCategoryFragmentTest {

    @Test
    public void tappingACategoryListsItsRooms() {
        Activity activity = SearchTabs.open();
        ListView categories = activity.findViewById(R.id.category_list);
        assertEquals("打ちっぱなし", SearchTabs.text(categories.getChildAt(2), R.id.categoryTitleView));

        // Position 2 and id 2 address the third row, the same child whose title was just checked.
        categories.performItemClick(categories.getChildAt(2), 2, 2);
        AppHost.settle();

        assertNotNull(SearchTabs.shown(SearchResultFragment2.class));
        assertTrue(AppHost.texts().contains("2 部屋"));
        assertTrue(AppHost.texts().contains("光の入る角部屋、打ちっぱなしの1LDK"));
    }
}
