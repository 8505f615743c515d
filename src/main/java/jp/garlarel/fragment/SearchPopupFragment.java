/*
 * Shows a popup view that removes its own fragment on a touch-down arriving more than three
 * seconds after the view was created. Earlier touches leave it open. Touches are never consumed,
 * so they also reach other handlers.
 */
package jp.garlarel.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import jp.garlarel.goodroom_android.R;
import jp.garlarel.util.Logger;

public class SearchPopupFragment extends BaseFragment {
    /**
     * Set in onCreateView and compared with each touch-down to enforce the grace period.
     */
    private long lastShownTime;

    public static SearchPopupFragment newInstance() {
        return new SearchPopupFragment();
    }

    /**
     * A RuntimeException during removal, for example when the fragment has no manager, is logged
     * instead of crashing the app.
     */
    void close() {
        try {
            androidx.fragment.app.FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.remove(this);
            transaction.commitAllowingStateLoss();
        } catch (RuntimeException e) {
            Logger.logException(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        lastShownTime = System.currentTimeMillis();
        View view = inflater.inflate(R.layout.fragment_search_popup, container, false);
        // The listener is set on the top of the view hierarchy, not only on the popup layout.
        view.getRootView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // For example, a tap 2.5 seconds after creation is ignored and one at 3.1
                        // seconds closes the popup.
                        if (System.currentTimeMillis() - lastShownTime > 3000) {
                            close();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // Calling performClick on release keeps click and accessibility handling
                        // in step with the touch listener.
                        v.performClick();
                        break;
                    default:
                        break;
                }

                return false;
            }
        });
        return view;
    }
}
