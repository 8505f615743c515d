/*
 * Settings screen. onCreateView inflates the menu rows and wires each one to open a fragment, a
 * mail composer or an in-app web page, and shows the version name. onAttach takes the hosting
 * GoodroomActivity as the tab badge callback, and onDetach clears it. onResume logs the screen
 * view and shows the logout row only while logged in, so the row updates whenever the screen
 * returns. Logout goes through a confirmation dialog that sends the logout request, clears the
 * local session, refreshes the tab badges and shows a fresh instance of this screen.
 */
package jp.garlarel.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;

import jp.garlarel.MainApplication;
import jp.garlarel.activity.GoodroomActivity;
import jp.garlarel.api.ApiEndpoints;
import jp.garlarel.api.ApiRequest;
import jp.garlarel.api.AppPreferences;
import jp.garlarel.api.AppUtils;
import jp.garlarel.api.Navigator;
import jp.garlarel.goodroom_android.R;
import jp.garlarel.dialog.AlertDialogFragment;
import jp.garlarel.network.ApiClient;
import jp.garlarel.util.AnalyticsTracker;
import jp.garlarel.util.Logger;
import jp.garlarel.util.SessionManager;
import jp.garlarel.util.UiUtils;
import jp.garlarel.view.TitleHeader;
import jp.garlarel.view.MainTabsController.TabBadgeCallback;

/**
 * 設定画面
 */
public class SettingsFragment extends jp.garlarel.fragment.BaseFragment {

    /**
     * Valid only between onAttach and onDetach; the logout handler dereferences it, so logout must
     * run while this fragment is attached.
     */
    private TabBadgeCallback tabBadgeCallback;
    /**
     * Kept as fields because onResume, not onCreateView, sets their visibility.
     */
    private View logoutMenu;
    private View logoutDivider;

    public SettingsFragment() {
    }

    public static SettingsFragment newInstance() {
        SettingsFragment fragment = new SettingsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A failed cast is only logged, so attaching completes with tabBadgeCallback left null.
            tabBadgeCallback = (GoodroomActivity) context;
        } catch (ClassCastException e) {
            Logger.logException(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_settings, container, false);

        new TitleHeader(view, "設定", getContext(), this);

        // The two notification rows open different fragments: NotificationSettingsFragment and
        // NotificationSettingFragment.
        View notificationMenu = view.findViewById(R.id.notificationMenu);
        final View updateNotificationMenu = view.findViewById(R.id.updateNotificationMenu);
        View recommendMenu = view.findViewById(R.id.recommendMenu);
        View requestMenu = view.findViewById(R.id.requestMenu);
        View termsMenu = view.findViewById(R.id.termsMenu);
        View aboutMenu = view.findViewById(R.id.aboutMenu);
        TextView versionNameView = view.findViewById(R.id.versionName);
        logoutMenu = view.findViewById(R.id.logoutMenu);
        logoutDivider = view.findViewById(R.id.logoutDivider);

        String versionName = AppUtils.getVersionName(getContext());

        notificationMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Navigator.showFragment(getFragmentManager(), NotificationSettingsFragment.newInstance());
            }
        });

        updateNotificationMenu.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                Navigator.showFragment(getFragmentManager(), NotificationSettingFragment.newInstance());
            }
        });

        recommendMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_SENDTO with a bare "mailto:" URI offers only mail apps and leaves the
                // recipient for the user to fill in, with a prefilled subject and body.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:"));
                intent.putExtra(Intent.EXTRA_SUBJECT, "おしゃれ賃貸住宅検索Androidアプリ「Nestly」");
                intent.putExtra(Intent.EXTRA_TEXT, "ダウンロードはこちらから\nhttps://play.google.com/store/apps/details?id=example.nestly.android");

                startActivity(intent);
            }
        });

        // The device model and the version name are read once, when the view is built, and go into
        // the subject of the feedback mail.
        final String model = Build.MODEL;
        requestMenu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:info@nestly.example"));
                intent.putExtra(Intent.EXTRA_SUBJECT, "Nestlyへのご意見、ご要望 (" + model + ", v" + versionName + ")");
                intent.putExtra(Intent.EXTRA_TEXT, "");
                startActivity(intent);
            }
        });

        termsMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Navigator.openWebPage(SettingsFragment.this, "https://lp.nestly.example/202305001", "サービス利用規約", "get", "");
            }
        });

        aboutMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The page URL comes from ApiEndpoints, while the terms row above uses a literal
                // address.
                String url = ApiEndpoints.journalPagePath();
                Navigator.openWebPage(SettingsFragment.this, url, "運営会社", "get", "");
            }
        });

        versionNameView.setText(versionName);

        logoutMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLogoutDialog();
            }
        });

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        tabBadgeCallback = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logged each time the screen becomes visible, including on return from the screens it
        // opens.
        AnalyticsTracker.getInstance().logScreenOpen(activity, "/info/top/");

        // Checked again on every resume, so a login or logout made elsewhere is reflected as soon
        // as this screen reappears.
        int visible = MainApplication.isLoggedIn() ? View.VISIBLE : View.GONE;
        logoutMenu.setVisibility(visible);
        logoutDivider.setVisibility(visible);
    }

    private void showLogoutDialog() {
        AlertDialogFragment.Builder dialog = new AlertDialogFragment.Builder();
        dialog.setMessage("ログアウトしますか？");
        dialog.setPositiveButton("ログアウト", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                HashMap<String, String> queryMap = new HashMap<>();
                // The user id is read here, before SessionManager.logout runs further down.
                queryMap.put("user_id", AppPreferences.loadUser().getUser_id());

                ApiClient.ApiRequest request = new ApiClient.ApiRequest("/users/logout",
                        ApiRequest.USER_LOGOUT);
                // the response is dispatched to LogoutListener by its class name
                request.setTag(LogoutListener.class.getName());
                request.setParams(queryMap);
                request.send();

                // The local logout runs right after send returns, not from the request's response.
                SessionManager.logout();
                MainApplication mainApplication = MainApplication.getInstance();
                mainApplication.setMyroomUpdated(false);
                // Clears and then refreshes the host's tab badges; this dereferences
                // tabBadgeCallback.
                tabBadgeCallback.onFailed();
                tabBadgeCallback.onRefreshNeeded();
                UiUtils.showToast("ログアウトしました");
                // A new instance is shown so that its onResume hides the logout row now that no
                // user is logged in.
                Navigator.showFragment(getFragmentManager(), SettingsFragment.newInstance());
            }
        });
        dialog.setNegativeButton("キャンセル", null);
        dialog.show(getFragmentManager());
    }
}
