/*
 * Shows a bitmap on a SurfaceView that the user can pinch-zoom, drag, double-tap and swipe
 * vertically, and paints each frame through the holder's locked canvas. Every touch event goes
 * through onTouch to a GestureDetector, a ScaleGestureDetector and a PointerTracker. These change
 * the scale or the bitmap centre (offsetX, offsetY). clampOffset then turns that centre into a
 * clamped top-left offset, reports the scale level to the listener and redraws. fitToView resets
 * the scale so the bitmap's longer side fits the view's shorter side, and it sets the zoom limits
 * from that scale. Both methods do nothing until surfaceCreated has run and a bitmap is set, and
 * fitToView also waits for surfaceChanged to record the view size.
 */
package jp.garlarel.widjet;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import jp.garlarel.util.PointerListener;
import jp.garlarel.util.PointerTracker;

public class ScalableSurfaceView extends SurfaceView implements SurfaceHolder.Callback, View.OnTouchListener {

    /**
     * Assigned only in surfaceChanged; drawFrame locks and posts the canvas through it.
     */
    protected SurfaceHolder surfaceHolder;
    /**
     * True from surfaceCreated until surfaceDestroyed; fitToView and clampOffset return early
     * while it is false.
     */
    private boolean surfaceReady = false;

    protected Bitmap bitmap;
    /**
     * Colour painted over the whole canvas before the bitmap; the constructors replace it only
     * when given a resource id above zero.
     */
    protected int backgroundColor = 0;
    /**
     * When true, pinch and double tap keep the scale, and clampOffset returns before clamping or
     * redrawing.
     */
    protected boolean scalingLocked = false;

    private Matrix matrix = new Matrix();
    /**
     * Screen position of the scaled bitmap's centre. Drags add to it, and clampOffset derives
     * offset from it and then writes the clamped centre back.
     */
    private float offsetX;
    private float offsetY;

    /**
     * Current zoom. fitToView sets it, resets minScale to it and sets maxScale to three times it.
     */
    private float scale = 1f;
    private float minScale = 1f;
    private float maxScale = 3f * minScale;

    /**
     * Last pointer position, so each drag step moves the centre by the distance since the previous
     * event.
     */
    private float lastFocusX;
    private float lastFocusY;

    /**
     * Surface frame size from surfaceChanged; it stays zero until then, which fitToView checks.
     */
    private final PointF viewSize = new PointF();
    /**
     * Top-left corner where draw places the scaled bitmap.
     */
    private final PointF offset = new PointF();

    private ScalableSurfaceListener listener;
    private ScaleGestureDetector scaleDetector;
    private PointerTracker moveDetector;
    private GestureDetector gestureDetector;

    public ScalableSurfaceView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Takes resource ids rather than values; the colour is resolved and the bitmap decoded only
     * for ids above zero. The surface does not exist yet here, so the fit inside setBitmap returns
     * early and surfaceChanged fits the bitmap later.
     */
    public ScalableSurfaceView(Context context, int backgroundColor, int bitmap) {
        this(context);
        Resources res = context.getResources();
        if(backgroundColor > 0) {
            this.backgroundColor = res.getColor(backgroundColor);
        }
        if(bitmap > 0) {
            setBitmap(BitmapFactory.decodeResource(context.getResources(), bitmap));
        }
    }

    public ScalableSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        Resources res = context.getResources();
        // Reads the layout's background and src attributes in the android namespace as resource
        // ids, where 0 means the attribute is absent.
        int backgroundId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "background", 0);
        int bitmapId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "src", 0);
        if(backgroundId > 0) {
            this.backgroundColor = res.getColor(backgroundId);
        }
        if(bitmapId > 0) {
            setBitmap(BitmapFactory.decodeResource(context.getResources(), bitmapId));
        }

    }

    private void init(Context context){
        // Wires the three detectors to the listeners below, then registers this view for its own
        // surface callbacks and touch events.
        this.scaleDetector = new ScaleGestureDetector(context, scaleListener);
        this.moveDetector = new PointerTracker(moveListener);
        this.gestureDetector = new GestureDetector(context, gestureListener);
        this.getHolder().addCallback(this);
        this.setOnTouchListener(this);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        // Scaling about the origin and then translating puts the bitmap's top-left pixel at
        // offset. With scale 0.5 and offset (100, 40), bitmap pixel (200, 0) lands at (200, 40).
        matrix.reset();
        matrix.postScale(scale, scale);
        matrix.postTranslate(offset.x, offset.y);

        // The surface does not keep earlier content between lock and post, so every pixel is
        // filled before the bitmap is drawn.
        canvas.drawColor(backgroundColor);
        canvas.drawBitmap(bitmap, matrix, null);

    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public ScalableSurfaceListener getListener() {
        return listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Gestures run before scaling and dragging. clampOffset runs after all three, applies
        // their changes to the offset and redraws once per event. Returning true keeps the rest of
        // the gesture coming to this listener.
        gestureDetector.onTouchEvent(event);
        scaleDetector.onTouchEvent(event);
        moveDetector.handleTouch(v, event);

        clampOffset();
        return true;
    }

    protected void drawFrame() {
        Canvas canvas = null;
        try {
            // If locking or drawing throws, the error is logged and the frame is skipped. The
            // canvas is posted only when one was obtained.
            canvas = surfaceHolder.lockCanvas();
            draw(canvas);
        } catch(Exception e) {
            Log.e("test", "Canvas drawing ERR " + e.getMessage());
        } finally {
            if(canvas != null) {
                surfaceHolder.unlockCanvasAndPost(canvas);
            }
        }
    }

    public void setBitmap(Bitmap bitmap) {
        // The new bitmap is refitted and centred before the listener hears of it.
        this.bitmap = bitmap;
        fitToView();
        if(listener == null) {
            return;
        }
        listener.onBitmapChanged();
    }

    public void setListener(ScalableSurfaceListener listener) {
        this.listener = listener;
    }

    public void setScalingLocked(boolean locked) {
        this.scalingLocked = locked;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        surfaceHolder = holder;
        Rect size = holder.getSurfaceFrame();
        viewSize.set(size.width(), size.height());
        // When a bitmap is present, fitToView sets this centre again from viewSize.
        offsetX = width / 2;
        offsetY = height / 2;

        fitToView();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
    }

    // Keeps the scaled bitmap inside the view (or centered when it is smaller) and redraws
    public void clampOffset() {
        if(!surfaceReady || bitmap == null) return;
        // Locked scaling also freezes panning, because no offset is recomputed or drawn.
        if(scalingLocked) return;

        // The offset is the centre minus half the scaled size. getWidth() / 2 divides integers
        // first, so a 101-pixel width at scale 2 gives 50 × 2 = 100, not 101.
        offset.set(0f, 0f);
        offset.offset(
                -bitmap.getWidth() / 2 * scale,
                -bitmap.getHeight() / 2 * scale);
        offset.offset(offsetX, offsetY);

        // A dimension scrolls when the scaled bitmap is wider or taller than the view; only then
        // may it hang past both edges.
        boolean horizontal_scroll = (bitmap.getWidth() * scale) > viewSize.x;
        boolean vertical_scroll = (bitmap.getHeight() * scale) > viewSize.y;

        // A positive offsetLeft or offsetTop is how far the image sticks out past the left or top
        // edge. A positive offsetRight or offsetBottom is how far it sticks out past the right or
        // bottom edge. A negative value in any of them means a gap.
        float offsetLeft = -offset.x;
        float offsetRight = offset.x + bitmap.getWidth() * scale - viewSize.x;
        float offsetTop = -offset.y;
        float offsetBottom = offset.y + bitmap.getHeight() * scale - viewSize.y;

        final float verticalCenter = (viewSize.y - bitmap.getHeight() * scale) / 2f;

        // A narrower image is pushed back inside the view, left edge first. A wider image is
        // pushed to close any gap, so it always covers the view: with view width 1000, scaled
        // width 1600 and offset.x 50, offsetLeft is -50 and offset.x becomes 0.
        if(!horizontal_scroll) {
            if(offsetLeft > 0) {
                offset.offset(offsetLeft, 0f);
            } else if(offsetRight > 0) {
                offset.offset(-offsetRight, 0f);
            }
        } else {
            if(offsetLeft < 0) {
                offset.offset(offsetLeft, 0f);
            }else if(offsetRight < 0) {
                offset.offset(-offsetRight, 0f);
            }
        }

        if(!vertical_scroll) {
            if(offsetTop > 0) {
                offset.offset(0f, offsetTop);
            }else if(offsetBottom > 0) {
                offset.offset(0f, -offsetBottom);
            }
            // Whatever the edge checks did, a shorter image ends vertically centred: view height
            // 800 and scaled height 500 give offset.y 150. Horizontally it is only kept inside,
            // not centred.
            offset.offset(0f, -(offset.y - verticalCenter));
        } else {
            if(offsetTop < 0) {
                offset.offset(0f, offsetTop);
            }else if(offsetBottom < 0) {
                offset.offset(0f, -offsetBottom);
            }
        }
        // The centre follows the clamped image, so a drag past an edge is not stored beyond it.
        offsetX = offset.x + bitmap.getWidth() / 2 * scale;
        offsetY = offset.y + bitmap.getHeight() / 2 * scale;

        try {
            if(listener != null) {
                // Up to 5% above minScale counts as the minimum, so with minScale 0.5 any scale up
                // to 0.525 reports onMinimumScale. A listener exception is logged and the frame is
                // still drawn.
                if(scale <= minScale * 1.05) {
                    listener.onMinimumScale();
                } else if(scale >= maxScale) {
                    listener.onMaximumScale();
                } else {
                    listener.onIntermediateScale();
                }

            }
        } catch(Exception e) {
            Log.e("test", "Canvas Scaling Calc ERR " + e.getMessage());
        }
        drawFrame();
    }

    // Scales the bitmap to fit the view and centers it
    public void fitToView() {
        if(!surfaceReady || bitmap == null) return;

        float currentScale;
        // A zero width means surfaceChanged has not yet reported a size.
        if(viewSize.x == 0) return;
        try {
            // Fits the bitmap's longer side to the view's shorter side: a 2000×1000 bitmap in a
            // 1080×1920 view gives 1080 / 2000 = 0.54.
            currentScale = Math.min(viewSize.x, viewSize.y) / (float) Math.max(bitmap.getWidth(), bitmap.getHeight());
        } catch(Exception e) {
            currentScale = 1;
        }
        scale = currentScale;
        // The limits are reset on every fit, so zoom always ranges from the fitted scale to three
        // times it.
        minScale = scale;
        maxScale = minScale * 3f;
        offsetX = viewSize.x / 2;
        offsetY = viewSize.y / 2;

        // Uses the same offset formula as clampOffset but without edge clamping; with the centre
        // at half the view size, this centres the bitmap.
        offset.set(0f, 0f);
        offset.offset(
                -bitmap.getWidth() / 2 * scale,
                -bitmap.getHeight() / 2 * scale);
        offset.offset(offsetX, offsetY);

        drawFrame();
    }

    private final ScaleGestureDetector.SimpleOnScaleGestureListener scaleListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float s = scale * detector.getScaleFactor();
            // A pinch step that would leave [minScale, maxScale] is dropped whole rather than
            // clamped, so a fast pinch can stop short of a limit. Nothing changes while locked.
            if(!scalingLocked && minScale <= s && s <= maxScale) {
                scale *= detector.getScaleFactor();
            }
            return true;
        }
    };

    private final PointerListener moveListener = new PointerListener() {

        @Override
        public void onDrag(PointerTracker tracker) {
            // While several pointers are down the pinch is scaling, so dragging is ignored.
            if(moveDetector.isMultiTouch()) {
                return;
            }
            // The delta since the previous event moves the centre; clampOffset, which runs after
            // this in onTouch, limits it and redraws.
            final float x = tracker.getLastX() - lastFocusX;
            final float y = tracker.getLastY() - lastFocusY;
            offsetX += x;
            offsetY += y;
            lastFocusX = tracker.getLastX();
            lastFocusY = tracker.getLastY();
        }

        @Override
        public void onPress(PointerTracker tracker) {
            // Records the touch-down point, so the first drag step is measured from where the
            // finger landed.
            lastFocusX = tracker.getLastX();
            lastFocusY = tracker.getLastY();
        }
    };

    private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener(){

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // A double tap cycles: below 2x it goes to 2x, below the maximum (3x) it goes to the
            // maximum, and at the maximum it refits. The redraw comes from clampOffset in onTouch.
            // Nothing changes while scaling is locked.
            if(scalingLocked) {
                return super.onDoubleTap(e);
            }
            if(scale < minScale * 2f) {
                scale = minScale * 2f;
            } else if(scale < maxScale) {
                scale = maxScale;
            } else {
                fitToView();
            }
            return super.onDoubleTap(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Only single-pointer vertical swipes reach the listener, and every path returns
            // false.
            if(moveDetector.isMultiTouch()) {
                return false;
            }
            if(listener == null) return false;
            try {
                // More than 250 pixels of horizontal travel is not treated as a vertical swipe. A
                // swipe up needs the finger to end more than 50 pixels higher with a vertical
                // speed above 200. For example, down at y 600 and up at y 500, with 30 pixels
                // sideways and velocityY -900, gives onSwipeUp. Any exception also returns false.
                if (Math.abs(e1.getX() - e2.getX()) > 250) return false;
                if (((e1.getY() - e2.getY()) > 50) && Math.abs(velocityY) > 200) {
                    listener.onSwipeUp();
                } else if (((e2.getY() - e1.getY()) > 50) && Math.abs(velocityY) > 200) {
                    listener.onSwipeDown();
                }
                return false;
            } catch (Exception e) {
                return false;
            }

        }
    };

}
