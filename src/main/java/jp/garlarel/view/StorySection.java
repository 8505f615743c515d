/*
 * Shows a rent's story text, collapsed with a fade overlay until expanded, together with a writer
 * profile block. The constructor tints the "more" icon and looks up views. bindStory hides the
 * story area when no story is selected. Otherwise it sets the text, its link handling and the
 * expand button. bindWriter fills the writer name, profile and image, or hides the writer
 * container when there is nothing to show.
 */
package jp.garlarel.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import jp.garlarel.activity.GoodroomActivity;
import jp.garlarel.api.Navigator;
import jp.garlarel.api.AppUtils;
import jp.garlarel.goodroom_android.R;
import jp.garlarel.model.Rent;
import jp.garlarel.model.Writer;
import jp.garlarel.widjet.WebLinkTextView;

/**
 * 物語と作家の責務を担う
 */
public class StorySection {

    private WebLinkTextView storyText;
    private View storyMoreBtn;
    private View gradationLayer;
    private View storyArea;
    private View storyUnderline;

    private View writerLoading;
    private View writerContainer;
    private ImageView writerIcon;
    private TextView writerName;
    private TextView writerProfile;

    public StorySection(Context context, View root) {
        storyArea = root.findViewById(R.id.detail_story_area);
        storyUnderline = root.findViewById(R.id.story_underline);
        gradationLayer = root.findViewById(R.id.gradationLayer);

        // 物語関連UI
        storyText = root.findViewById(R.id.storyText);
        TextView storyMoreText = root.findViewById(R.id.BtnStoryMoreText);

        Resources resources = context.getResources();
        // SRC_IN keeps the icon's alpha shape but paints it in x_dark_blue.
        Drawable drawable_right = resources.getDrawable(R.drawable.more02);
        drawable_right.setColorFilter(
                resources.getColor(R.color.x_dark_blue),
                PorterDuff.Mode.SRC_IN);
        storyMoreText.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable_right, null);
        storyMoreBtn = root.findViewById(R.id.BtnStoryMore);

        // 作家関連UI
        writerContainer = root.findViewById(R.id.writerContainer);
        writerLoading = root.findViewById(R.id.writerLoading);
        writerIcon = root.findViewById(R.id.writerIcon);
        writerName = root.findViewById(R.id.writerName);
        writerProfile = root.findViewById(R.id.writerProfile);
    }


    public void showWriterLoading() {

        // The null checks let the section work with layouts that lack the writer views.
        if (writerLoading == null) {
            return;
        }

        writerLoading.setVisibility(View.VISIBLE);
    }

    public void hideWriterLoading() {

        // This hides the whole writer container, not only the loading view.
        if (writerContainer == null) {
            return;
        }
        writerContainer.setVisibility(View.GONE);
    }

    public void bindStory(final GoodroomActivity activity, final Rent rent) {

        if (rent == null) {
            return;
        }

        // Without a selected story, the area and its underline are hidden, and no listeners or
        // text are set.
        if (!rent.isStory_select()) {
            storyArea.setVisibility(View.GONE);
            storyUnderline.setVisibility(View.GONE);
            return;
        }


        // 物語がアサインされている場合

        gradationLayer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every touch on the overlay is consumed, so touches never reach the views beneath
                // it; a click is performed on finger-up.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.performClick();
                }
                return true;
            }
        });


        storyText.setUrlClickListener(new WebLinkTextView.OnUrlClickListener() {

            @Override
            public void onUrlClick(View v, String urlString) {
                // Links are turned off before the page opens.
                storyText.setLinksClickable(false);
                Navigator.openWebPage(activity, urlString, "", "get", null);
            }
        });


        storyText.setText(rent.getStory());

        // 最大行数が20行を超える場合のみリンクを有効にする
        if (storyText.getMaxLines() > 20) {
            // getMaxLines comes from the layout. A limit of 10 keeps links inactive until the text
            // is expanded, while Integer.MAX_VALUE turns them on.
            storyText.setLinksClickable(true);
        } else {
            storyText.setLinksClickable(false);
        }

        storyMoreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Expanding removes the fade, lifts the line limit, hides the button and turns
                // links on, in one step.
                gradationLayer.setVisibility(View.GONE);
                storyText.setMaxLines(Integer.MAX_VALUE);
                storyMoreBtn.setVisibility(View.GONE);
                storyText.setLinksClickable(true);
            }
        });

    }

    public void bindWriter(Context context, final Writer writer) {

        // 作家の掲載が許可されていない場合は、以降処理しない
        if (writer == null) {
            // A null writer and an unpublished writer both hide the writer container.
            hideWriterLoading();
            return;
        }
        if (!writer.isPublishedAsWriter()) {
            hideWriterLoading();
            return;
        }

        // Each field is set only when it has text and its view exists; otherwise the layout's
        // existing content stays.
        if (AppUtils.isNotEmpty(writer.getWriterName()) && writerName != null) {
            writerName.setText(writer.getWriterName());
        }
        if (AppUtils.isNotEmpty(writer.getWriterProfile()) && writerProfile != null) {
            writerProfile.setText(writer.getWriterProfile());
        }

        if (AppUtils.isNotEmpty(writer.getImageUrl()) && writerIcon != null) {

            // fit() sizes the image to the target view, which centerCrop needs; noavatar is shown
            // if loading fails.
            RequestCreator creator = Picasso.get().load(writer.getImageUrl());
            creator.error(R.drawable.noavatar);
            creator.fit();
            creator.centerCrop();
            creator.into(writerIcon);
        }

        // The loading indicator is hidden once the available writer fields have been set.
        writerLoading.setVisibility(View.GONE);
    }
}
