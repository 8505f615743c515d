/*
 * Drives the profile tab: it switches between logged-in and logged-out layouts, keeps the cached
 * User in step with the server profile, lets the user replace the profile photo, and opens the
 * menu screens and SNS follow links. On each resume the user is reloaded from preferences and the
 * login view is rebuilt; for a logged-in user the profile is also fetched as USER_INFO, which
 * onResult passes to applyProfile. The photo flow runs from icon tap to confirm dialog, pickImage,
 * onActivityResult, loadBitmap, resizeBitmap and uploadProfileImage, and ends with a
 * USER_IMAGE_UPDATE result that shows a fresh ProfileFragment. Requests carry this class name as
 * their tag so that onPause can cancel them.
 */
package jp.garlarel.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.IOException;
import java.util.HashMap;

import jp.garlarel.MainApplication;
import jp.garlarel.api.ApiEndpoints;
import jp.garlarel.api.ApiRequest;
import jp.garlarel.api.AppPreferences;
import jp.garlarel.api.AppUtils;
import jp.garlarel.api.Navigator;
import jp.garlarel.data.LargeArea;
import jp.garlarel.data.User;
import jp.garlarel.dialog.AlertDialogFragment;
import jp.garlarel.goodroom_android.R;
import jp.garlarel.model.UserProfile;
import jp.garlarel.network.ApiClient;
import jp.garlarel.util.AnalyticsTracker;
import jp.garlarel.util.ApiResponseChecker;
import jp.garlarel.util.BitmapDownloadTask;
import jp.garlarel.util.Logger;
import jp.garlarel.util.UiUtils;
import jp.garlarel.view.LoginButtonListener;

import org.json.JSONObject;

public class ProfileFragment extends BaseFragment implements ApiClient.ApiCallback {

    private View rootView;
    private View loggedInView;
    private View loggedOutView;
    private ImageView userIcon;
    private TextView userNameText;
    private View areaMenu;
    private View settingMenu;
    private View manualMenu;
    private View twitterIcon;
    private View facebookIcon;
    private View lineIcon;
    private View instagramIcon;
    private View pinterestIcon;
    private TextView largeAreaText;
    /**
     * Cached copy of the stored user. It is reloaded in onCreateView and onResume and updated by
     * applyProfile.
     */
    private User user;

    /**
     * Decodes the full-size image from a content URI through a read-only file descriptor, which is
     * closed once decoding is done. BitmapFactory gives null for data it cannot decode, and any
     * exception propagates to onActivityResult.
     */
    private Bitmap loadBitmap(Uri uriData) throws IOException{
        ParcelFileDescriptor parcelFileDescriptor =
                activity.getContentResolver().openFileDescriptor(uriData, "r");
        FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
        Bitmap bmp = BitmapFactory.decodeFileDescriptor(fileDescriptor);
        parcelFileDescriptor.close();
        return bmp;
    }

    /**
     * Pinterestアプリが入っていればPinterestアプリを、入っていなければWebブラウザを開く
     */
    public static Intent createPinterestIntent(Context c) {
        Intent intent;
        try {
            // getPackageInfo throws NameNotFoundException when the app is not installed, which
            // sends control to the catch and the web URL. The logged event label records which
            // branch was taken.
            c.getPackageManager().getPackageInfo("com.pinterest", 0);
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("pinterest://user/sample_room/"));
            // Only the app-scheme intent gets FLAG_ACTIVITY_NEW_TASK; the browser intent is
            // returned without it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AnalyticsTracker.getInstance().logEvent("sns-follow", "on-app", "pinterest");
        } catch (Exception e) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.pinterest.jp/sample_room/"));
            AnalyticsTracker.getInstance().logEvent("sns-follow", "on-web", "pinterest");
        }
        return intent;
    }

    /**
     * Makes the same app-or-web choice as createPinterestIntent. An installed package selects the
     * app scheme with FLAG_ACTIVITY_NEW_TASK and an on-app event; any exception falls back to the
     * web URL with an on-web event.
     */
    public static Intent createTwitterIntent(Context c) {
        Intent intent;
        try {
            final String twitterScheme = "twitter://user?user_id=1000000001";
            c.getPackageManager().getPackageInfo("com.twitter.android", 0);
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(twitterScheme));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AnalyticsTracker.getInstance().logEvent("sns-follow", "on-app", "twitter");
        } catch (Exception e) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/sample_tweets"));
            AnalyticsTracker.getInstance().logEvent("sns-follow", "on-web", "twitter");
        }
        return intent;
    }

    /**
     * Facebookアプリが入っていればFacebookアプリを、入っていなければWebブラウザを開く
     */
    public Intent createFacebookIntent(Context c) {
        Intent intent;
        try {
            // An installed app selects the page scheme, and otherwise the web page is used. Unlike
            // the static builders, this is an instance method, and it adds no task flag.
            c.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/100000000000001"));
            AnalyticsTracker.getInstance().logEvent("sns-follow", "on-app", "facebook");
        } catch (Exception e) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/sample.room"));
            AnalyticsTracker.getInstance().logEvent("sns-follow", "on-web", "facebook");
        }
        return intent;
    }

    /**
     * Unlike the other builders, this one checks the package info for null and catches only
     * NameNotFoundException. For the app, it puts the text after the URL's last slash into a /_u/
     * path and pins the intent to the app's package with setPackage. Otherwise it falls through to
     * the plain web URL.
     */
    public static Intent createInstagramIntent(Context context) {
        String url = "https://www.instagram.com/sample_photos";
        Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            if (context.getPackageManager().getPackageInfo("com.instagram.android", 0) != null) {
                String id = url.substring(url.lastIndexOf("/") + 1);
                intent.setData(Uri.parse("http://instagram.com/_u/" + id));
                intent.setPackage("com.instagram.android");
                AnalyticsTracker.getInstance().logEvent("sns-follow", "on-app", "instagram");
                return intent;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // 未インストールの場合はWebブラウザで開く
        }
        intent.setData(Uri.parse(url));
        AnalyticsTracker.getInstance().logEvent("sns-follow", "on-web", "instagram");
        return intent;
    }

    /**
     * LINE公式アカウントをオープンする
     */
    public Intent createLineIntent(Context c) {
        final String lineURL = "https://lin.ee/sampleId";
        Intent intent;
        try {
            // The same URL is opened whether or not the app is installed; the package check only
            // decides which event is logged.
            c.getPackageManager().getPackageInfo("jp.naver.line.android", 0);
            AnalyticsTracker.getInstance().logEvent("sns-follow", "on-app", "line");
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(lineURL));
        } catch (Exception e) {
            AnalyticsTracker.getInstance().logEvent("sns-follow", "on-web", "line");
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(lineURL));
        }
        return intent;
    }

    /**
     * ユーザーアイコンのリサイズ
     */
    public static Bitmap resizeBitmap(Bitmap image) {
        int originalWidth = image.getWidth();
        int originalHeight = image.getHeight();
        Matrix matrix = new Matrix();
        int targetWidth = 200;
        int targetHeight = 200;
        float scaleWidth = (float)targetWidth / originalWidth;
        float scaleHeight = (float)targetHeight / originalHeight;
        // Fits the image inside 200x200, keeping its aspect ratio, by applying the smaller of the
        // two scale factors to both axes. For example, 800x400 gives factors of 0.25 and 0.5, so
        // 0.25 is used and the result is 200x100. Smaller images are scaled up the same way, so
        // 100x50 becomes 200x100.
        if (scaleWidth > scaleHeight) {
            matrix.postScale(scaleHeight, scaleHeight);
        } else {
            matrix.postScale(scaleWidth, scaleWidth);
        }
        // The final true turns on filtering while scaling.
        return Bitmap.createBitmap(image, 0, 0, originalWidth, originalHeight, matrix, true);
    }

    /**
     * Fetches the current user's profile, and the result arrives in onResult as USER_INFO. The
     * user field must already be loaded, as onResume ensures.
     */
    public void loadUserInfo() {
        String path = ApiEndpoints.profilePath(user.getUser_id());
        activity.sendRequestWithTag(path, null, this, ApiRequest.USER_INFO, ProfileFragment.class.getName());
    }

    /**
     * Opens the document picker for openable JPEG files; 1001 must match the case handled in
     * onActivityResult.
     */
    public void pickImage() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/jpeg");
        startActivityForResult(intent, 1001);
    }

    /**
     * Encodes the image as a full-quality JPEG and sends it as a base64 data URI, together with
     * the cached name and mail address. Base64.DEFAULT inserts line breaks into the encoded text.
     */
    public void uploadProfileImage(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] bytes = baos.toByteArray();
        String enc = Base64.encodeToString(bytes, Base64.DEFAULT);
        String dataUri = "data:image/jpeg;base64," + enc;

        HashMap<String, String> params = new HashMap<>();

        // The upload is sent only when the cached user has a non-empty name or mail address.
        // Otherwise the method does nothing and no result arrives.
        if (!user.getUser_name().isEmpty() || !user.getUser_mail_address().isEmpty()) {
            params.put("customer_image", dataUri);
            params.put("customer_name", user.getUser_name());
            params.put("customer_mail_address", user.getUser_mail_address());

            // The path uses the user ID freshly read from preferences, while the name and mail
            // come from the cached field.
            User u = AppPreferences.loadUser();

            String path = ApiEndpoints.updateProfilePath(u.getUser_id());
            activity.sendRequestWithTag(path, params, this, ApiRequest.USER_IMAGE_UPDATE, ProfileFragment.class.getName());
        }
    }

    /**
     * Copies server values into the cached user, saving to preferences only when the name or mail
     * has changed; a changed name also updates the displayed text. A non-empty image path is set
     * on the user and handed to a BitmapDownloadTask that fills the icon.
     */
    public void applyProfile(UserProfile profile) {
        String name = profile.getCustomer_name();
        if (!user.getUser_name().equals(name)) {
            user.setUser_name(name);
            AppPreferences.saveUser(user);
            userNameText.setText(name);
        }

        String mail = profile.getCustomer_mail_address();
        if (!user.getUser_mail_address().equals(mail)) {
            user.setUser_mail_address(mail);
            AppPreferences.saveUser(user);
        }

        String userImagePath = profile.getCustomer_image_path();
        if (AppUtils.isNotEmpty(userImagePath)) {
            user.setCustomer_image_path(userImagePath);
            Uri uri = Uri.parse(userImagePath);
            Uri.Builder builder = uri.buildUpon();
            new BitmapDownloadTask(userIcon, activity.getApplicationContext()).execute(builder);
        }
    }

    /**
     * ログイン確認を行い、ログインしていれば、ユーザー名を表示する
     */
    public void updateLoginView() {
        // The listeners are set again on every call, replacing the previous ones, and onResume
        // calls this every time.
        if (MainApplication.isLoggedIn()) {
            final String userName = user.getUser_name();
            if (!AppUtils.isEmpty(userName)) {
                userNameText.setText(userName);
            }
            loggedInView.setVisibility(View.VISIBLE);
            loggedOutView.setVisibility(View.GONE);
            loggedInView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 編集ページを開く
                    String url = ApiEndpoints.editProfileUrl();
                    // Login is checked again at tap time, since the state can change after the
                    // listener was set.
                    if (MainApplication.isLoggedIn()) {
                        Navigator.openWebPage(ProfileFragment.this, url, "プロフィール編集", "get", "");
                    } else {
                        UiUtils.showToast("情報の取得に失敗しました。再度ログインしてください。");
                    }
                }
            });
            // アイコンのタップイベントをセット
            userIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder();
                    builder.setMessage("プロフィール写真を変更しますか？");
                    // Choosing 変更 starts the image picker; the cancel button just closes the
                    // dialog.
                    builder.setPositiveButton("変更",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    pickImage();
                                }
                            });
                    builder.setNegativeButton("キャンセル", null);
                    builder.show(getFragmentManager());
                }
            });
        } else {
            loggedInView.setVisibility(View.GONE);
            loggedOutView.setVisibility(View.VISIBLE);

            // ログイン/ログアウトのクリックイベントを登録
            new LoginButtonListener(rootView, this);
        }
    }

    @Override
    public void onResult(JSONObject result, ApiRequest apiRequest) {
        if (!isActive()) {
            return;
        }

        if (ApiResponseChecker.isSuccess(result)) {
            // A successful result of any other request type falls through the switch with no
            // effect, and a failure of any type shows the same toast.
            switch (apiRequest) {
                case USER_INFO:
                    Gson helper = new Gson();
                    applyProfile(helper.fromJson(result.toString(), UserProfile.class));
                    break;
                case USER_IMAGE_UPDATE:
                    UiUtils.showToast("変更しました");
                    // Shows a new instance, whose onResume reloads the user and fetches the
                    // profile again with the new image.
                    ProfileFragment f = new ProfileFragment();
                    Navigator.showFragment(getFragmentManager(), f);
                    break;
            }
        } else {
            UiUtils.showToast("情報の取得に失敗しました");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode) {
            case 1001:
                // Continues only for a successful pick that returned data. Any exception while
                // reading, scaling or uploading is logged and leaves the screen unchanged.
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        Uri uri = data.getData();
                        try {
                            Bitmap bitmap = loadBitmap(uri);
                            Bitmap resizedBitmap = resizeBitmap(bitmap);
                            uploadProfileImage(resizedBitmap);
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        user = AppPreferences.loadUser();
        rootView = inflater.inflate(R.layout.fragment_profile, container, false);
        loggedInView = rootView.findViewById(R.id.loggedInView);
        loggedOutView = rootView.findViewById(R.id.loggedOutView);
        userIcon = rootView.findViewById(R.id.userIcon);
        userNameText = rootView.findViewById(R.id.userName);
        areaMenu = rootView.findViewById(R.id.areaMenu);
        settingMenu = rootView.findViewById(R.id.settingMenu);
        manualMenu = rootView.findViewById(R.id.manualMenu);
        largeAreaText = rootView.findViewById(R.id.largeAreaDetail);
        facebookIcon = rootView.findViewById(R.id.facebookIcon);
        twitterIcon = rootView.findViewById(R.id.twitterIcon);
        lineIcon = rootView.findViewById(R.id.lineIcon);
        instagramIcon = rootView.findViewById(R.id.instagramIcon);
        pinterestIcon = rootView.findViewById(R.id.pinterestIcon);

        areaMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LargeAreaFragment f = new LargeAreaFragment();
                Navigator.showFragment(getFragmentManager(), f);
            }
        });

        settingMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsFragment f = new SettingsFragment();
                Navigator.showFragment(getFragmentManager(), f);
            }
        });

        manualMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The manual entry does nothing when the manual URL is empty.
                if (!AppUtils.isEmpty(ApiEndpoints.manualUrl())) {
                    Navigator.openWebPage(ProfileFragment.this, ApiEndpoints.manualUrl(), "お部屋探しマニュアル", "get", "");
                }
            }
        });

        // SNSのアイコンのリスナ登録
        facebookIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = createFacebookIntent(getContext());
                startActivity(i);
            }
        });

        twitterIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = createTwitterIntent(getContext());
                startActivity(i);
            }
        });

        lineIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = createLineIntent(getContext());
                startActivity(i);
            }
        });

        // SNSのアイコンのリスナ登録
        instagramIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = createInstagramIntent(getContext());
                startActivity(i);
            }
        });

        // SNSのアイコンのリスナ登録
        pinterestIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = createPinterestIntent(getContext());
                startActivity(i);
            }
        });

        // When no area is stored, the else branch loads it again. If that also yields null, the
        // NullPointerException is caught and the label is cleared.
        LargeArea largeArea = AppPreferences.loadLargeArea();
        if (largeArea != null) {
            largeAreaText.setText(largeArea.getLarge_area_detail_name());
        } else {
            try {
                String large_area_detail_name = AppPreferences.loadLargeArea().getLarge_area_detail_name();
                largeAreaText.setText(large_area_detail_name);
            } catch (NullPointerException e) {
                largeAreaText.setText("");
            }
        }

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Cancels every in-flight request sent with this class name as its tag, so pending profile
        // requests are dropped when the screen pauses.
        ApiClient.getInstance().cancelRequest(ProfileFragment.class.getName());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on each resume, so values saved to preferences while away are the ones
        // updateLoginView and loadUserInfo use.
        user = AppPreferences.loadUser();

        AnalyticsTracker.getInstance().logScreenOpen(getContext(), "/profile/");

        updateLoginView();

        if (MainApplication.isLoggedIn()) {
            loadUserInfo();
        }
    }
}
