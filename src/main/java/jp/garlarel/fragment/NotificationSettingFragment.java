/*
 * Shows a settings screen with a single switch for update notifications, backed by AppPreferences.
 * The switch starts from the stored value, and each toggle is written back immediately, so there
 * is no separate save step. On resume the screen also reports its path to analytics, in addition
 * to the screen view that BaseFragment logs.
 */
package jp.garlarel.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

import jp.garlarel.api.AppPreferences;
import jp.garlarel.goodroom_android.R;
import jp.garlarel.util.AnalyticsTracker;
import jp.garlarel.view.TitleHeader;

public class NotificationSettingFragment extends BaseFragment {

    private View rootView;

    public static NotificationSettingFragment newInstance() {
        // The bundle is empty; the screen takes no parameters.
        Bundle args = new Bundle();
        NotificationSettingFragment fragment = new NotificationSettingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_update_notification, container, false);
        new TitleHeader(rootView, "アップデートお知らせの設定", this.getContext(), this);
        SwitchCompat notificationSwitch = rootView.findViewById(R.id.notificationSwitch);
        // The stored state is applied before the listener is attached, so this initial setChecked
        // does not write the preference back.
        notificationSwitch.setChecked(AppPreferences.shouldShowUpdateNotification());
        notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Each change is saved immediately; leaving the screen needs no extra step to keep
                // it.
                AppPreferences.setShouldShowUpdateNotification(isChecked);
            }
        });

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // activity is set in onAttach, so it is non-null here while the fragment is attached.
        AnalyticsTracker.getInstance().logScreenOpen(this.activity, "/account/notification/");
    }
}
