/*
 * Base fragment that holds a typed reference to its host GoodroomActivity while attached, and logs
 * a screen view named after the concrete subclass on every resume.
 */
package jp.garlarel.fragment;

import android.content.Context;

import androidx.fragment.app.Fragment;

import jp.garlarel.activity.GoodroomActivity;
import jp.garlarel.util.AnalyticsTracker;

public abstract class BaseFragment extends Fragment {

    protected GoodroomActivity activity;

    protected boolean isActive() {
        // All three checks must hold; callbacks that arrive after detach should use this before
        // touching activity.
        return !isDetached() && isAdded() && activity != null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Assumes every host is a GoodroomActivity; any other host throws ClassCastException here.
        activity = (GoodroomActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.activity = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.getInstance().logScreenView(getClass().getSimpleName());
    }
}
