/*
 * Shares one rent's detail URL through the system chooser or straight to a given app package, and
 * records shares in analytics. The constructor captures the rent id, a caption built from the
 * title, and the detail URL. share picks the target from an option string. The activity is held
 * weakly so this helper does not keep it alive.
 */
package jp.garlarel.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import java.lang.ref.WeakReference;

import jp.garlarel.model.Rent;

public class ShareHelper {

    private String rentId = "";
    private String shareText = "";
    private String url = "";

    private WeakReference<Activity> activityRef;

    public ShareHelper(Activity activity, Rent rent) {
        activityRef = new WeakReference<>(activity);
        rentId = rent.getRent_id();
        shareText = rent.getTitle_by_gr() + " by Nestwise";
        url = rent.getDetailURL();
    }

    private void shareViaChooser(Activity activity, String url) {
        final androidx.core.app.ShareCompat.IntentBuilder builder = androidx.core.app.ShareCompat.IntentBuilder.from(activity);
        builder.setChooserTitle("共有");
        builder.setSubject("");
        builder.setText(url);
        builder.setType("text/plain");
        // The share is logged right after the chooser opens, whether or not the user then picks an
        // app.
        builder.startChooser();

        AnalyticsTracker.getInstance().logShare(rentId);
    }

    /**
     * setPackage restricts the intent to that one app. If it is not installed, startActivity
     * throws ActivityNotFoundException, a toast appears, and no AppsFlyer share is logged.
     */
    private void shareToApp(Context context, String packageName, String url) {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, url);
        intent.setPackage(packageName);
        try {
            context.startActivity(intent);
            AnalyticsTracker.getInstance().logShare(rentId);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(context, "インストールされていません", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * open_actionsheet opens the chooser with caption and URL, fb sends the URL alone, and tw and
     * line send caption plus URL to fixed packages. Unknown options only reach the final event.
     */
    public void share(String option) {
        switch (option) {
            case "open_actionsheet":
                shareViaChooser(activityRef.get(), shareText + "\n" + this.url);
                break;
            case "fb":
                shareToApp(activityRef.get(), "com.facebook.katana", this.url);
                break;
            case "tw":
                shareToApp(activityRef.get(), "com.twitter.android", shareText + "\n" + this.url);
                break;
            case "line":
                shareToApp(activityRef.get(), "jp.naver.line.android",shareText + "\n" + this.url);
            default:
                break;
        }
        // This Firebase event is sent for every option, including unknown ones and failed
        // launches.
        AnalyticsTracker.getInstance().logEvent("share", option, "rent_id="+rentId);
    }
}
