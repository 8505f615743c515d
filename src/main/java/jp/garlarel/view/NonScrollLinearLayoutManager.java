package jp.garlarel.view;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * スクロール禁止のLinearLayoutManager
 */
public class NonScrollLinearLayoutManager extends LinearLayoutManager {
    /**
     * Creates a vertical LinearLayoutManager
     *
     * @param context Current context, will be used to access resources.
     */
    public NonScrollLinearLayoutManager(Context context ){
        super(context);
    }

    /**
     * Same pattern as the grid version: both overrides always return false, and nothing else is
     * changed.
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
