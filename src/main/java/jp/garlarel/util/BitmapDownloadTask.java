/*
 * Downloads one image with an HTTP GET off the main thread. Back on the main thread it puts the
 * image into the given ImageView and saves it through BitmapSaver.saveTopImage. Only the first
 * Uri.Builder argument is used. A malformed URL, a network error or data that BitmapFactory cannot
 * decode all yield a null bitmap, and then the view and the saved image stay as they were.
 */
package jp.garlarel.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class BitmapDownloadTask extends AsyncTask<Uri.Builder, Void, Bitmap> {

    protected Context context;
    protected ImageView imageView;

    public BitmapDownloadTask(ImageView imageView, Context context) {
        this.imageView = imageView;
        this.context = context;
    }

    @Override
    protected Bitmap doInBackground(Uri.Builder... params) {

        HttpURLConnection connection = null;
        InputStream inputStream = null;
        Bitmap bitmap = null;

        try {

            URL url = new URL(params[0].toString());
            // Wrapping the connection lets Firebase Performance Monitoring record the request; it
            // is still used as a plain HttpURLConnection.
            connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            connection.setRequestMethod("GET");
            connection.connect();

            inputStream = connection.getInputStream();
            bitmap = BitmapFactory.decodeStream(inputStream);

        } catch (MalformedURLException e) {

            // Do nothing

        } catch (IOException e) {

            // Do nothing

        } finally {

            if (connection != null) {
                connection.disconnect();
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    // Do nothing
                }
            }

        }

        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);

            try {
                // A NullPointerException from saving is swallowed, so the image is still shown
                // when saving fails.
                BitmapSaver.saveTopImage(bitmap, context, imageView);

            } catch (NullPointerException e) {
                // Do nothing
            }

        }
    }

}
