/*
 * Controls the header's centre title text. The constructor sets the title, hides the header button
 * if the layout has one, and creates a back-button handler when a back view exists.
 */
package jp.garlarel.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import jp.garlarel.goodroom_android.R;

/**
 * ヘッダーのタイトル部（中央のテキスト）の制御を行う
 */
public class TitleHeader {

    private TextView titleView;

    public TitleHeader(View root, String title, Context context, Fragment fragment) {
        titleView = root.findViewById(R.id.top_text_area);
        titleView.setText(title);

        TextView headerButton = root.findViewById(R.id.header_btn);
        if (null != headerButton) {
            headerButton.setVisibility(View.GONE);
        }

        if (null != root.findViewById(R.id.toolbar_back)) {
            // The handler is created for its side effects on the root and is not kept.
            new BackButtonHandler(root, fragment);
        }
    }

    public void setTitle(String title) {
        // The null check lets setTitle return quietly when the header has no title view.
        if (titleView != null) {
            titleView.setText(title);
        }
    }
}
