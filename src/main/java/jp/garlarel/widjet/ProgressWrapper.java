/*
 * FrameLayout that inflates a horizontal progress layout into itself and lets callers show or hide
 * only its ProgressBar, while the wrapper itself keeps its place.
 */
package jp.garlarel.widjet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import jp.garlarel.goodroom_android.R;

public class ProgressWrapper extends FrameLayout {

    private ProgressBar progressBar;

    public ProgressWrapper(Context context) {
        this(context, null);
    }

    public ProgressWrapper(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressWrapper(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.progress_wrapper_horizontal, this);
        progressBar = view.findViewById(R.id.progressBar);
    }

    public void hide() {
        // GONE rather than INVISIBLE, so the bar also gives up its space inside the inflated
        // layout.
        progressBar.setVisibility(View.GONE);
    }

    public void show() {
        progressBar.setVisibility(View.VISIBLE);
    }

}
