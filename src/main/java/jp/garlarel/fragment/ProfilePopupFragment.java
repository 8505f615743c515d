/*
 * Shows a message passed in as the MESSAGE argument and removes itself from the fragment manager
 * as soon as its view is touched.
 */
package jp.garlarel.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.garlarel.goodroom_android.R;
import jp.garlarel.util.Logger;

public class ProfilePopupFragment extends BaseFragment {

    public static ProfilePopupFragment newInstance(String message) {
        ProfilePopupFragment f = new ProfilePopupFragment();
        Bundle args = new Bundle();
        args.putString("MESSAGE", message);
        f.setArguments(args);
        return f;
    }

    /**
     * commitAllowingStateLoss lets the removal go through even after the activity state was saved.
     * Any RuntimeException, such as a missing fragment manager, is logged instead of thrown.
     */
    void close() {
        try {
            androidx.fragment.app.FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.remove(this);
            ft.commitAllowingStateLoss();
        } catch (RuntimeException e) {
            Logger.logException(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_profile_popup, container, false);
        Bundle arguments = getArguments();
        // Requires that newInstance was used, since the arguments bundle is read without a null
        // check.
        String msgText = arguments.getString("MESSAGE");
        TextView messageView = v.findViewById(R.id.textView);
        messageView.setText(msgText);

        View view = v.getRootView();
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A press closes the popup at touch-down, and the release calls performClick.
                // Returning false leaves the event unconsumed for other handlers.
                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        close();
                        break;
                    case MotionEvent.ACTION_UP:
                        v.performClick();
                        break;
                }
                return false;
            }
        });
        return v;
    }
}
