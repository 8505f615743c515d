/*
 * A RelativeLayout that flows its children left to right and wraps them onto new rows. addView
 * gives each child it adds a unique id. Each measure pass rewrites the children's RIGHT_OF,
 * ALIGN_TOP, BELOW and ALIGN_LEFT rules from their natural widths, and RelativeLayout then
 * measures with those rules.
 */
package jp.garlarel.widjet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class WrapLayout extends RelativeLayout {

    /**
     * Ids handed out by addView, kept so that no id is given twice.
     */
    private List<Integer> viewIds = new ArrayList<>();

    public WrapLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WrapLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        viewIds.clear();
    }

    @Override
    public void addView(View child) {
        // Relative rules need a unique id on every child
        int id = child.getId();
        // A child without an id, or with one already handed out, gets random non-negative ids
        // until one is unused. Only this one-argument addView does this.
        while(id==View.NO_ID||viewIds.contains(id)){
            id = new Random(System.currentTimeMillis()).nextInt(Integer.MAX_VALUE);
        }
        viewIds.add(id);
        child.setId(id);
        super.addView(child);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int childCount = getChildCount();
        if(childCount > 0) {
            int measureWidth = MeasureSpec.getSize(widthMeasureSpec);
            int availableWidth = measureWidth - getPaddingLeft() - getPaddingRight();
            int usedWidth = 0;

            View latestViewInLine = getChildAt(0);
            View previousView = latestViewInLine;
            // A zero spec is UNSPECIFIED, so each child reports its natural width. The first child
            // gets no rules and starts the first row.
            latestViewInLine.measure(0, 0);
            usedWidth += latestViewInLine.getMeasuredWidth();

            for(int i = 1; i < childCount; i++) {
                View currentview = getChildAt(i);
                currentview.measure(0, 0);
                int currentViewWidth = currentview.getMeasuredWidth();
                LayoutParams params = (LayoutParams) currentview.getLayoutParams();
                // The rules of an earlier pass are dropped, so a child that moves between rows keeps
                // only the current ones.
                params.removeRule(RelativeLayout.ALIGN_TOP);
                params.removeRule(RelativeLayout.RIGHT_OF);
                params.removeRule(RelativeLayout.BELOW);
                params.removeRule(RelativeLayout.ALIGN_LEFT);

                usedWidth += currentViewWidth;
                // A child joins the row only while the running width stays strictly below the
                // available width. With 500 available and widths 200, 200 and 150, the second
                // child sits right of the first at 400. The third would reach 550, so it starts a
                // row below the row's first child, left-aligned with it, and the running width
                // restarts at 150.
                if(availableWidth > usedWidth) {
                    params.addRule(RelativeLayout.ALIGN_TOP, previousView.getId());
                    params.addRule(RelativeLayout.RIGHT_OF, previousView.getId());
                } else {
                    params.addRule(RelativeLayout.BELOW, latestViewInLine.getId());
                    params.addRule(RelativeLayout.ALIGN_LEFT, latestViewInLine.getId());
                    usedWidth = currentview.getMeasuredWidth();
                    latestViewInLine = currentview;
                }
                previousView = currentview;
            }
        }
        // RelativeLayout then measures using the rules just set.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
