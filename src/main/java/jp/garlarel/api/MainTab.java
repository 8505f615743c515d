/*
 * Enumerates the five bottom tabs. Each one pairs the view ids of its container, icon image and
 * label with an icon drawable. An activity marks a tab as selected or deselected by tinting that
 * tab's icon and label. getActivityClass maps a tab to the activity it opens, and fromName
 * restores a tab from the constant name that AppPreferences stores.
 */
package jp.garlarel.api;

import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.appcompat.app.AppCompatActivity;

import jp.garlarel.activity.MessageActivity;
import jp.garlarel.activity.MyroomActivity;
import jp.garlarel.activity.ProfileActivity;
import jp.garlarel.activity.SearchActivity;
import jp.garlarel.activity.TopActivity;
import jp.garlarel.goodroom_android.R;

public enum  MainTab {
    TOP("ホーム", R.id.tab_top, R.drawable.ic_tab_top, R.id.tab_top_image, R.id.tabTopText),
    SEARCH("探す",R.id.tab_search, R.drawable.ic_tab_search, R.id.tab_search_image, R.id.tabSearchText),
    MYROOM("お気に入り", R.id.tab_myroom, R.drawable.ic_tab_favorite, R.id.tab_myroom_image, R.id.tabMyroomText),
    MESSAGE("メッセージ", R.id.tab_message, R.drawable.ic_tab_message, R.id.tab_message_image, R.id.tabMessageText),
    PROFILE("プロフィール", R.id.tab_profile, R.drawable.ic_tab_profile, R.id.tab_profile_image, R.id.tabProfileText);

    public final int tabId;
    public final int iconResId;
    public final int imageViewId;
    public final int textViewId;

    MainTab(String text, int tabId, int iconResId, int imageViewId, int textViewId) {
        this.tabId = tabId;
        this.iconResId = iconResId;
        this.imageViewId = imageViewId;
        this.textViewId = textViewId;
    }
    /**
     * Matches the exact, case-sensitive constant name. Unknown or empty names return null, so
     * callers need a fallback, such as TOP in AppPreferences.loadLastTab.
     */
    public static MainTab fromName(String name) {
        for (MainTab tab : values()) {
            if (tab.name().equals(name)) {
                return tab;
            }
        }
        return null;
    }


    public void tintTab(AppCompatActivity activity, @ColorRes int colorResId) {
        Resources resources = activity.getResources();
        // Both views are looked up inside the tab container, so the activity's layout must hold
        // tabId with these child ids. Otherwise findViewById returns null and this line throws.
        ImageView imageView = activity.findViewById(tabId).findViewById(imageViewId);
        TextView textView = activity.findViewById(tabId).findViewById(textViewId);
        Drawable drawable = resources.getDrawable(iconResId);
        // SRC_IN paints the given color only where the icon is opaque, so the same icon shape
        // shows in either state color.
        drawable.setColorFilter(resources.getColor(colorResId), PorterDuff.Mode.SRC_IN);
        imageView.setImageDrawable(drawable);
        textView.setTextColor(resources.getColor(colorResId));
    }

    public Class getActivityClass() {
        // TopActivity serves both as the TOP case and as the result if no case matches.
        Class cls = TopActivity.class;

        switch (MainTab.this) {
            case TOP:
                cls = TopActivity.class;
                break;
            case SEARCH:
                cls = SearchActivity.class;
                break;
            case MYROOM:
                cls = MyroomActivity.class;
                break;
            case MESSAGE:
                cls = MessageActivity.class;
                break;
            case PROFILE:
                cls = ProfileActivity.class;
                break;
        }
        return cls;
    }

    /**
     * deselect and select differ only in the color resource they pass to tintTab: light_gray here,
     * x_dark_blue for select.
     */
    public void deselect(AppCompatActivity activity) {
        tintTab(activity, R.color.light_gray);
    }

    public void select(AppCompatActivity activity) {
        tintTab(activity, R.color.x_dark_blue);
    }
}
