/*
 * Covers the full-screen photo viewer opened from room 101's detail page. The first test shows the
 * counter and labels, sets a favourite and shares; it then zooms so the close button hides, zooms
 * back and swipes down to close. The second test checks that a photo pushed past its left edge
 * moves back as soon as the finger reverses. The third checks that photos still load after another
 * screen covers the viewer and closes. Each test gives the photo a surface, then sends hand-built
 * MotionEvents to it.
 */
package jp.garlarel.fragment;

import static jp.garlarel.fragment.RentDetailFragmentTest.detail;
import static jp.garlarel.fragment.RentDetailFragmentTest.openDetail;
import static jp.garlarel.fragment.RentDetailFragmentTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

import jp.garlarel.AppHost;
import jp.garlarel.AppTestRunner;
import jp.garlarel.activity.WebActivity;
import jp.garlarel.api.ApiEndpoints;
import jp.garlarel.api.AppPreferences;
import jp.garlarel.api.Navigator;
import jp.garlarel.api.PageType;
import jp.garlarel.goodroom_android.R;
import jp.garlarel.model.Rent;
import jp.garlarel.widjet.ScalableSurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(AppTestRunner.class)
public class ExtendedImageFragmentTest {

    @Test
    public void photosFullScreenZoomSwipeFavouriteAndShare() throws InterruptedException {
        openDetail("101");
        ViewGroup pager = detail().getView().findViewById(R.id.imagePager);
        pager.getChildAt(0).performClick();
        AppHost.settle();

        // The viewer is pushed on top, so it is the last entry in the fragment list.
        Fragment viewer = AppHost.fragments().get(AppHost.fragments().size() - 1);
        assertTrue(viewer instanceof ExtendedImageFragment);
        View root = viewer.getView();
        // "1/4" is the counter for the first of four photos.
        assertTrue(AppHost.texts().containsAll(List.of("×", "1/4", "外観", "シェア", "間取り")));

        tap(root, R.id.menuBtnFav);
        assertTrue(AppPreferences.loadFav().contains("101"));
        tap(root, R.id.menuBtnShare);
        // Sharing goes through a chooser, so the intent that carries the text is the chooser's
        // EXTRA_INTENT.
        Intent chosen = AppHost.outsideIntents.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(chosen.getStringExtra(Intent.EXTRA_TEXT).endsWith("/detail/01/101"));

        ScalableSurfaceView image = (ScalableSurfaceView) ((ViewGroup) root.findViewById(R.id.picture_pager)).getChildAt(0);
        // The surface must be sized before any gesture, since the zoom works on the view's 320×480
        // frame.
        giveSurface(image);
        // Growing the span from 300 to 900 zooms in, and the zoomed view hides the close button.
        pinch(image, 300, 900, 10);
        Thread.sleep(400);
        AppHost.settle();
        assertEquals(View.GONE, root.findViewById(R.id.close).getVisibility());

        // Shrinking the span from 900 to 300 over 40 moves zooms back out, which shows the close
        // button again.
        pinch(image, 900, 300, 40);
        AppHost.settle();
        assertEquals(View.VISIBLE, root.findViewById(R.id.close).getVisibility());

        swipeDown(image);
        AppHost.settle();
        assertNotNull(detail());
        // The swipe down removes the viewer and leaves the detail fragment in place.
        assertTrue(!AppHost.fragments().contains(viewer));
    }

    /** What the system does once the view's surface exists. */
    private static void giveSurface(ScalableSurfaceView view) {
        // The holder's frame is set to the same 320×480 size that is passed to surfaceChanged, so
        // the two sizes agree.
        SurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Rect getSurfaceFrame() {
                return new Rect(0, 0, 320, 480);
            }
        };
        view.surfaceCreated(holder);
        view.surfaceChanged(holder, PixelFormat.RGBA_8888, 320, 480);
    }

    /**
     * Sends a two-finger gesture on one timeline. ACTION_DOWN is at 0 ms and the second finger at
     * 10 ms; the moves follow every 20 ms, then the second finger lifts, then the first. With
     * steps 10 and 300→900, the moves run from 30 to 210 ms with spans 360, 420 and so on up to
     * 900, the second finger lifts at 230 ms and ACTION_UP comes at 240 ms.
     */
    private static void pinch(View view, float fromSpan, float toSpan, int steps) {
        // Waiting a second on the system clock keeps this gesture's timestamps apart from any
        // earlier events.
        SystemClock.sleep(1000);
        long down = SystemClock.uptimeMillis();
        send(view, down, 0, MotionEvent.ACTION_DOWN, fromSpan, 1);
        // The pointer index is shifted into the action, so this marks pointer 1 (the second
        // finger) going down.
        send(view, down, 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), fromSpan, 2);
        for (int i = 1; i <= steps; i++) {
            send(view, down, 10 + i * 20, MotionEvent.ACTION_MOVE, fromSpan + (toSpan - fromSpan) * i / steps, 2);
        }
        // The pointer-up event still holds both pointers and names index 1 as the one lifting;
        // only the final ACTION_UP has a single pointer.
        send(view, down, 30 + steps * 20, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), toSpan, 2);
        send(view, down, 40 + steps * 20, MotionEvent.ACTION_UP, toSpan, 1);
    }

    /** Pointers at equal distance left and right of (480, 240), span apart. */
    private static void send(View view, long down, long after, int action, float span, int pointers) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
        for (int i = 0; i < pointers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            // Pointer 0 sits at 480 − span/2 and pointer 1 at 480 + span/2; for span 300 that is x
            // 330 and 630, 300 apart.
            coords[i].x = 480 + (i == 0 ? -span : span) / 2;
            coords[i].y = 240;
        }
        // The trailing arguments give meta and button state 0, x and y precision 1, and device id,
        // edge flags, source and flags 0.
        MotionEvent event = MotionEvent.obtain(down, down + after, action, pointers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * One finger at x 160 goes down at y 100 and moves through 180 and 260 to lift at 340. The
     * steps are 30 ms apart, so it travels 240 px down in 90 ms.
     */
    private static void swipeDown(View view) {
        SystemClock.sleep(1000);
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i <= 3; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(down, down + i * 30, action, 160, 100 + i * 80, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    @Test
    public void aPhotoDraggedPastItsEdgeFollowsTheFingerBackAtOnce() {
        openDetail("101");
        ViewGroup pager = detail().getView().findViewById(R.id.imagePager);
        pager.getChildAt(0).performClick();
        AppHost.settle();
        View root = AppHost.fragments().get(AppHost.fragments().size() - 1).getView();
        ScalableSurfaceView image = (ScalableSurfaceView) ((ViewGroup) root.findViewById(R.id.picture_pager)).getChildAt(0);
        // A one-element array lets the anonymous Canvas hand the last drawn x translation back to
        // the test.
        float[] left = new float[1];
        Canvas frame = new Canvas() {
            @Override
            public void drawBitmap(Bitmap bitmap, Matrix matrix, Paint paint) {
                float[] values = new float[9];
                matrix.getValues(values);
                left[0] = values[Matrix.MTRANS_X];
            }
        };
        SurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Rect getSurfaceFrame() {
                return new Rect(0, 0, 320, 480);
            }

            @Override
            public Canvas lockCanvas() {
                return frame;
            }
        };
        image.surfaceCreated(holder);
        image.surfaceChanged(holder, PixelFormat.RGBA_8888, 320, 480);
        // Zooming first makes the photo wider than the surface, so a horizontal drag can move it.
        pinch(image, 300, 900, 10);

        SystemClock.sleep(1000);
        long down = SystemClock.uptimeMillis();
        drag(image, down, 0, MotionEvent.ACTION_DOWN, 100);
        // Dragging 600 px right tries to push the left edge past the surface's left side, and the
        // drawn position stays clamped at 0.
        drag(image, down, 100, MotionEvent.ACTION_MOVE, 700);
        assertEquals(0f, left[0], 0.01f);
        // Coming back 40 px must move the photo 40 px left at once, giving −40; the 600 px
        // overshoot must not have to be undone first.
        drag(image, down, 200, MotionEvent.ACTION_MOVE, 660);
        drag(image, down, 300, MotionEvent.ACTION_UP, 660);
        assertEquals(-40f, left[0], 0.01f);
    }

    private static void drag(View view, long down, long after, int action, float x) {
        MotionEvent event = MotionEvent.obtain(down, down + after, action, x, 240, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void photosStillLoadingWhenTheAppPausesShowOnceItResumes() {
        openDetail("101");
        Rent rent = new Rent();
        rent.setRent_id("101");
        FragmentManager manager = detail().getParentFragmentManager();
        // A Rent with only its id is enough to open the viewer, and executePendingTransactions
        // attaches it before the web screen opens over it.
        Navigator.showFragment(manager, ExtendedImageFragment.newInstance(rent, PageType.RENT_DETAIL));
        manager.executePendingTransactions();
        // Another screen opens over the viewer before its photos arrive, then closes.
        AppHost.open(new Intent(AppHost.current(), WebActivity.class).putExtra("URL", ApiEndpoints.accountSelectUrl)
                .putExtra("TITLE", "ログイン").putExtra("METHOD", "get").putExtra("PARAMS", ""));
        AppHost.current().finish();
        AppHost.settle();
        // The shown texts are the failure message, so a missing counter shows what was on screen
        // instead.
        assertTrue(AppHost.texts().toString(), AppHost.texts().contains("1/4"));
    }
}
