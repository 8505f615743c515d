/*
 * Toolbar for a detail screen that inflates its own layout, passes favorite toggles and share
 * clicks to a DetailListener, and switches between a transparent state and a visible state.
 * initAnimators builds two parallel 100 ms animator sets once, after the child views are found,
 * because each animator holds its target view. One set fades in the background, title, buttons and
 * divider and tints the back icon from white to gray; the other reverses this. showToolbar and
 * hideToolbar animate between the two states, while showContents and hideContents jump there at
 * once. In each of these four the favorite and share buttons are enabled only in the visible
 * state.
 */
package jp.garlarel.widjet;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;

import jp.garlarel.goodroom_android.R;
import jp.garlarel.view.DetailListener;

public class RentDetailToolbar extends RelativeLayout {

    private View background;
    private TextView title;
    private ImageView backButton;
    private ToggleButton favButton;
    private ImageView shareButton;
    private View divider;

    /**
     * These are placeholders so the fields are never null; initAnimators replaces both during
     * construction.
     */
    private AnimatorSet showAnimator = new AnimatorSet();
    private AnimatorSet hideAnimator = new AnimatorSet();
    /**
     * Stays null until setListener is called; both button callbacks check for null and drop the
     * event until then.
     */
    private DetailListener listener;

    public RentDetailToolbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RentDetailToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews(context);
    }

    private ObjectAnimator fadeIn(View view) {
        return ObjectAnimator.ofFloat(view, "alpha", 0f, 1f).setDuration(100);
    }

    private ObjectAnimator fadeOut(View view) {
        return ObjectAnimator.ofFloat(view, "alpha", 1f, 0f).setDuration(100);
    }

    private void initViews(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.toolbar_rent_detail, this);

        background = view.findViewById(R.id.background);
        title = view.findViewById(R.id.toolbarTitle);
        backButton = view.findViewById(R.id.toolbar_back);
        favButton = view.findViewById(R.id.menuBtnFav);
        shareButton = view.findViewById(R.id.menuBtnShare);
        divider = view.findViewById(R.id.divider);

        favButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (listener != null) {
                    listener.onFavoriteToggled(isChecked);
                }
            }
        });
        shareButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onShareClicked();
                }
            }
        });

        initAnimators();

    }

    private void initAnimators() {
        ArgbEvaluator argbEvaluator = new ArgbEvaluator();

        // Drives the back button's setColorFilter(int) through ArgbEvaluator. The float values
        // given here are replaced on the next line by two colors, so the tint blends from white to
        // gray, and the fade-out below goes from gray to white.
        ObjectAnimator iconColorFadeIn = ObjectAnimator.ofObject(backButton, "colorFilter", argbEvaluator, 0f, 1f).setDuration(100);
        iconColorFadeIn.setObjectValues(Color.WHITE, Color.GRAY);

        ObjectAnimator iconColorFadeOut = ObjectAnimator.ofObject(backButton, "colorFilter", argbEvaluator, 1f, 0f).setDuration(100);
        iconColorFadeOut.setObjectValues(Color.GRAY, Color.WHITE);

        showAnimator = new AnimatorSet();
        showAnimator.playTogether(
                new ArrayList<Animator>() {
                    {
                        add(fadeIn(background));
                        add(fadeIn(title));
                        add(fadeIn(favButton));
                        add(fadeIn(shareButton));
                        add(fadeIn(divider));
                        add(iconColorFadeIn);
                    }
                }
        );

        hideAnimator = new AnimatorSet();
        hideAnimator.playTogether(
                new ArrayList<Animator>() {
                    {
                        add(fadeOut(background));
                        add(fadeOut(title));
                        add(fadeOut(favButton));
                        add(fadeOut(shareButton));
                        add(fadeOut(divider));
                        add(iconColorFadeOut);
                    }
                }
        );
    }

    public void showToolbar() {
        showAnimator.start();

        // The buttons are enabled at once, before the 100 ms fade has finished.
        favButton.setEnabled(true);
        shareButton.setEnabled(true);
    }

    public void hideToolbar() {
        hideAnimator.start();

        favButton.setEnabled(false);
        shareButton.setEnabled(false);
    }

    /**
     * Applies the end values of hideAnimator directly, with white matching the end of
     * iconColorFadeOut, so the hidden state can be set without animation.
     */
    public void hideContents() {
        background.setAlpha(0f);
        title.setAlpha(0f);
        backButton.setColorFilter(Color.WHITE);
        favButton.setAlpha(0f);
        shareButton.setAlpha(0f);
        divider.setAlpha(0f);

        favButton.setEnabled(false);
        shareButton.setEnabled(false);
    }

    public void showContents() {
        background.setAlpha(1f);
        title.setAlpha(1f);
        backButton.setColorFilter(Color.GRAY);
        favButton.setAlpha(1f);
        shareButton.setAlpha(1f);
        divider.setAlpha(1f);

        favButton.setEnabled(true);
        shareButton.setEnabled(true);
    }

    public void setFav(boolean isFav) {
        // setChecked fires the CompoundButton change listener when the state actually changes, so
        // this also calls onFavoriteToggled on a listener that has been set.
        favButton.setChecked(isFav);
    }

    public void setListener(DetailListener listener) {
        this.listener = listener;
    }

    public void setTitle(String value) {
        title.setText(value);
    }

}
