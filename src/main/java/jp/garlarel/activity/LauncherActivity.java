/*
 * Startup screen that routes the user onward once two separate signals are in: the application's
 * ready callback (onReady) and a resolved target URL from the deep-link step. Each onResume
 * fetches and activates Remote Config, then checkForUpdate compares the published latest version
 * with the installed app and either shows an update dialog or goes straight to handleDeepLink.
 * handleDeepLink picks a dynamic link, or falls back to the intent data or a "deep_link" extra,
 * and stores the result in targetUrl. launchNextScreen acts only when both ready is true and
 * targetUrl is non-null, so whichever signal arrives second starts onboarding, a deep-link screen
 * or the last tab, and finishes this activity.
 */
package jp.garlarel.activity;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.Date;

import jp.garlarel.MainApplication;
import jp.garlarel.api.AppPreferences;
import jp.garlarel.api.AppUtils;
import jp.garlarel.api.DateUtils;
import jp.garlarel.data.UpdateType;
import jp.garlarel.dialog.AlertDialogFragment;
import jp.garlarel.goodroom_android.R;
import jp.garlarel.util.DeepLinkHandler;
import jp.garlarel.util.Logger;

public class LauncherActivity extends AppCompatActivity implements MainApplication.OnReadyListener {

    /**
     * Set only by onReady; together with targetUrl it gates launchNextScreen.
     */
    private boolean ready;
    /**
     * Null means the deep-link step has not finished yet; "" means it finished with no link, which
     * routes to the last tab.
     */
    private String targetUrl;

    private void checkForUpdate() {
        String latestVersion = FirebaseRemoteConfig
                .getInstance()
                .getString("Android_LatestAppVersionName");
        UpdateType updateType = AppUtils.checkUpdateType(latestVersion, this);

        boolean shouldShowNotification =
                AppPreferences.shouldShowUpdateNotification();

        // MAJOR_UPDATE always gives the mandatory dialog, whatever the preference; MINOR_UPDATE
        // gives the optional dialog only when shouldShowNotification is true; any other type skips
        // the dialog and routes immediately.
        boolean mandatory = false;
        if (updateType == UpdateType.MAJOR_UPDATE) {
            mandatory = true;
        } else if (!shouldShowNotification || updateType != UpdateType.MINOR_UPDATE) {
            handleDeepLink();
            return;
        }
        showUpdateDialog(mandatory);
    }

    private void handleDeepLink() {
        // The intent data is the default fallback, and a "deep_link" extra replaces it when
        // present; a dynamic link, if one resolves, wins over both.
        Uri fallbackUri = getIntent().getData();

        // Bundle から Deep Link を受け取った時は、抽出して Intent に設定
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("deep_link")) {
            fallbackUri = Uri.parse(getIntent().getExtras().getString("deep_link", ""));
        }

        // Copied into a final local so the anonymous listeners below can capture it.
        final Uri finalFallbackUri = fallbackUri;
        // Both listeners are registered against this activity, so the Tasks API removes them when
        // it stops; either path ends in launchNextScreen.
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        Uri deepLink = null;
                        if (pendingDynamicLinkData != null) {
                            deepLink = pendingDynamicLinkData.getLink();
                        }

                        if (deepLink != null) {
                            String deepUrl = deepLink.toString();

                            // ディープリンクをアンドロイドアプリの URL 形式へ変換
                            deepUrl = deepUrl.replace("https://", "garlarel://");
                            deepUrl = deepUrl.replace("http://", "garlarel://");
                            targetUrl = deepUrl;
                            deepLink = Uri.parse(deepUrl);
                            // The intent data is updated too, so it matches targetUrl.
                            getIntent().setData(deepLink);
                        } else {
                            // Assigning "" instead of leaving null marks the step as done, which
                            // lets launchNextScreen proceed.
                            if (finalFallbackUri == null) {
                                targetUrl = "";
                            } else {
                                targetUrl = finalFallbackUri.toString();
                            }
                            getIntent().setData(finalFallbackUri);
                        }
                        launchNextScreen();
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // A lookup failure falls back exactly like a success without a link, so
                        // routing still happens.
                        Logger.logThrowable(e);

                        if (finalFallbackUri == null) {
                            targetUrl = "";
                        } else {
                            targetUrl = finalFallbackUri.toString();
                        }
                        getIntent().setData(finalFallbackUri);
                        launchNextScreen();
                    }
                });
    }

    private void launchNextScreen() {
        // If a gate is still closed the call is dropped; the other callback calls this again once
        // its own signal arrives.
        if (!ready) {
            return;
        }
        if (targetUrl == null) {
            return;
        }

        AppPreferences.setOverwriteFav(true);

        Intent intent = new Intent();
        Class<?> nextActivityClass;
        // Onboarding takes precedence over any deep link, but targetUrl still travels as intent
        // data, and OnBoardingActivity routes to it when it finishes.
        if (AppPreferences.loadOnboardingVersion() < 1) {
            nextActivityClass = OnBoardingActivity.class;
        } else if (!targetUrl.equals("")) {
            nextActivityClass = DeepLinkHandler.resolveActivity(targetUrl);
        } else {
            nextActivityClass = AppPreferences.loadLastTab().getActivityClass();
        }
        intent.setClass(getApplicationContext(), nextActivityClass);
        // With targetUrl "" this sets an empty Uri.
        intent.setData(Uri.parse(targetUrl));
        // Combined with finish() below, this keeps the launcher out of the back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void openStoreListing() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
        // Restricted to the Play Store package; if it cannot be started, startActivity throws
        // ActivityNotFoundException, which the caller in showUpdateDialog catches.
        intent.setPackage("com.android.vending");
        startActivity(intent);
    }

    /**
     * When mandatory is true there is no "later" button. A successful store launch leaves this
     * screen open, and the next onResume checks again.
     */
    private void showUpdateDialog(final boolean mandatory) {
        AlertDialogFragment.Builder dialog = new AlertDialogFragment.Builder();
        String positiveButtonText;
        if (mandatory) {
            dialog.setMessage("最新バージョンへのアップデートをお願い致します。");
            positiveButtonText = "アップデート";
        } else {
            dialog.setMessage("最新バージョンにアップデートしますか？");
            dialog.setNegativeButton("後で", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // 後で
                    handleDeepLink();
                }
            });
            positiveButtonText = "はい";
        }
        dialog.setTitle("アップデートのお知らせ");
        dialog.setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // アップデート
                try {
                    openStoreListing();
                } catch (ActivityNotFoundException e) {
                    // If the store cannot be opened, routing continues even for a mandatory
                    // update.
                    Toast.makeText(MainApplication.getAppContext(),
                            "プレイストアを開けませんでした",
                            Toast.LENGTH_LONG).show();
                    handleDeepLink();
                }
            }
        });
        // Not cancelable, so the only ways out are the buttons.
        dialog.setCancelable(false);
        dialog.setTag("UpdateDialogFragment");
        // If showing throws, the error is logged and routing continues without the dialog.
        try {
            dialog.show(getSupportFragmentManager());
        } catch (Exception e) {
            Logger.logException(e);
            handleDeepLink();
        }
    }

    @Override
    public void onReady() {
        // Supplies the application-side gate; the launch still waits for targetUrl if it is not
        // set yet.
        ready = true;
        launchNextScreen();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        MainApplication application = MainApplication.getInstance();
        // Cleared again in onDestroy, so the application does not keep calling a destroyed
        // activity.
        application.setReadyListener(this);

        if (AppPreferences.isFirstView()) {
            AppPreferences.saveGoodroomId();
            AppPreferences.clearFirstView();
        }

        // The install date is written only once, when none is stored yet.
        if (AppUtils.isEmpty(AppPreferences.loadInstallDate())) {
            AppPreferences.saveInstallDate(DateUtils.formatDate(new Date(System.currentTimeMillis())));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        MainApplication.getInstance().setReadyListener(null);
    }

    @Override
    public void onPause() {
        super.onPause();

        // The dialog is dismissed on pause; because onResume runs the check again, it reappears
        // when the user returns, for example after visiting the store.
        DialogFragment fragment = (AlertDialogFragment) getSupportFragmentManager().findFragmentByTag("UpdateDialogFragment");
        if (fragment != null) {
            fragment.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // リモートコンフィグをアクティベート
        FirebaseRemoteConfig.getInstance().fetchAndActivate().addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(@NonNull Task<Boolean> task) {
                // Runs on completion whether or not the fetch succeeded, using whatever config
                // values are currently active.
                checkForUpdate();
            }
        });
    }

}
