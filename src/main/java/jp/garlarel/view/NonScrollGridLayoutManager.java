package jp.garlarel.view;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * スクロール禁止のGridLayoutManager
 */
public class NonScrollGridLayoutManager extends GridLayoutManager {
    /**
     * Constructor that accepts spanCount
     *
     * @param context   Current context, will be used to access resources.
     * @param spanCount The number of columns in the grid
     */
    public NonScrollGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    /**
     * Both overrides always return false, whatever the content or span count. Nothing else in
     * GridLayoutManager is changed.
     */
    @Override
    public boolean canScrollHorizontally(){
        return false;
    }

    @Override
    public boolean canScrollVertically(){
        return false;
    }


}
