package jp.garlarel;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start under its host (README: mvn -B test -Dtest=AppStart [-Dlink=garlarel://...] [-Dreturning=true]):
 * starts the backend stand-in, launches LauncherActivity, lets the app settle, then prints the
 * screen and writes a PNG of the window. Not part of the normal test run.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart {

    @Test
    public void start() throws IOException {
        if (Boolean.getBoolean("returning")) {
            AppHost.returningUser();
        }
        Activity activity = AppHost.start(System.getProperty("link"));
        System.out.println("backend: " + AppTestRunner.server().getBaseUrl());
        System.out.println("activity: " + activity.getClass().getName());
        for (Fragment fragment : AppHost.fragments()) {
            System.out.println("fragment: " + fragment.getClass().getName());
        }
        System.out.println("texts: " + AppHost.texts());
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("screenshot", "target/app-start.png")).getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png);
    }
}
