/*
 * Robolectric tests of the profile tab for a logged-in user: login or sign-up goes through a web
 * form, after which the tab shows the user's name and icon. Native graphics mode makes bitmaps
 * carry real pixel sizes, so the icon's width and height can be asserted. The click helper settles
 * after each tap, and the icon helper reads the bitmap behind the user icon view. The second test
 * walks the photo flow: a confirm dialog, a document picker intent, a result fed back with a JPEG
 * file, then the scaled icon.
 */
package jp.garlarel.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

import jp.garlarel.AppHost;
import jp.garlarel.AppTestRunner;
import jp.garlarel.activity.WebActivity;
import jp.garlarel.api.ApiEndpoints;
import jp.garlarel.api.MainTab;
import jp.garlarel.goodroom_android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 42, 43: the logged-in profile and its photo. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileFragmentTest {

    private static void click(int id) {
        // Settling after each click lets the resulting fragment or activity change finish before
        // the next lookup.
        AppHost.current().findViewById(id).performClick();
        AppHost.settle();
    }

    private static Bitmap icon() {
        // This assumes the icon view holds a BitmapDrawable; any other drawable fails the cast.
        return ((BitmapDrawable) ((ImageView) AppHost.current().findViewById(R.id.userIcon)).getDrawable()).getBitmap();
    }

    @Test
    public void profileShowsNameAndIconAndOpensTheEditPage() {
        AppHost.startOn(MainTab.PROFILE, null);
        click(R.id.mailLoginBtn);
        // The form body is URL-encoded, so the @ in the address is sent as %40.
        AppHost.submitWebForm("mail_address=mari%40example.com&password=pass1234");

        assertTrue(AppHost.texts().contains("青木 まり"));
        assertEquals(16, icon().getWidth()); // the stand-in's user.png

        // Tapping the logged-in area opens a WebActivity whose WebView must load the profile edit
        // URL.
        click(R.id.loggedInView);
        assertTrue(AppHost.current() instanceof WebActivity);
        assertEquals(ApiEndpoints.editProfileUrl(), shadowOf((WebView) AppHost.current().findViewById(R.id.webview)).getLastLoadedUrl());
        assertTrue(AppHost.texts().contains("プロフィール編集"));
    }

    @Test
    public void pickedPhotoIsScaledUploadedAndShown() throws Exception {
        AppHost.startOn(MainTab.PROFILE, null);
        click(R.id.mailSignUpBtn);
        // A random address makes each run register a new account, so sign-up cannot clash with one
        // made before.
        AppHost.submitWebForm("user_name=photo&password=pw&mail_address=" + UUID.randomUUID() + "%40example.com");
        click(R.id.userIcon);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        // The most recent intent sent outside the app is taken to be the picker request.
        Intent pick = AppHost.outsideIntents.get(AppHost.outsideIntents.size() - 1);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        File photo = new File(AppHost.current().getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        // The picked file comes back as a RESULT_OK answer to that same intent, as the system
        // picker would return it.
        shadowOf(AppHost.current()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        AppHost.settle();

        // The 400x300 photo ends up as a 200x150 icon, halved on both sides with the 4:3 shape
        // kept.
        assertEquals(200, icon().getWidth());
        assertEquals(150, icon().getHeight());
    }
}
