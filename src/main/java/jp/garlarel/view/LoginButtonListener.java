/*
 * Handles taps on the Facebook, mail sign-up and mail login buttons of a login screen. The
 * constructor registers this one listener on all three buttons. onClick opens a web page in the
 * held fragment, passing a title and the "get" method, and picks the URL by button. The two mail
 * URLs are built from the large area saved in preferences.
 */
package jp.garlarel.view;

import android.view.View;

import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;

import jp.garlarel.api.ApiEndpoints;
import jp.garlarel.api.AppPreferences;
import jp.garlarel.api.Navigator;
import jp.garlarel.goodroom_android.R;

public class LoginButtonListener implements View.OnClickListener {
    /**
     * Held weakly so this listener does not keep the fragment alive; get() can return null once
     * the fragment is gone, and that null is passed straight to openWebPage.
     */
    private WeakReference<Fragment> fragmentRef;

    public LoginButtonListener(View rootView, Fragment fragment) {
        fragmentRef = new WeakReference<>(fragment);
        rootView.findViewById(R.id.fbLoginBtn).setOnClickListener(this);
        rootView.findViewById(R.id.mailSignUpBtn).setOnClickListener(this);
        rootView.findViewById(R.id.mailLoginBtn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String region = "";
        // Any NullPointerException while reading the saved area, such as when none is stored,
        // leaves region as the empty string, and that string is passed to the URL builders.
        try {
            region = AppPreferences.loadLargeArea().getLarge_area_ename();
        } catch (NullPointerException ignored) {
        }

        switch (v.getId()) {
            case R.id.fbLoginBtn:
                // The Facebook page uses a fixed app-scheme URL and does not use region.
                Navigator.openWebPage(fragmentRef.get(),
                        "goodroom://authentication/facebook/",
                        "Facebookで続ける",
                        "get",
                        "");
                break;
            case R.id.mailSignUpBtn:
                Navigator.openWebPage(fragmentRef.get(),
                        ApiEndpoints.accountInputUrl(region),
                        "メールで登録",
                        "get",
                        "");
                break;
            case R.id.mailLoginBtn:
                Navigator.openWebPage(fragmentRef.get(),
                        ApiEndpoints.mailLoginUrl(region),
                        "ログイン",
                        "get",
                        "");
                break;
        }
    }
}
