/*
 * Turns Android MotionEvents into callbacks on a PointerListener, tracking the first finger (the
 * active pointer) and at most one second finger. handleTouch dispatches by masked action to the
 * down, move and up handlers, which share pointerCount, the two pointer ids, multiTouch and the
 * last position. A first-finger down fires onPress then onStart. Moves fire onDrag only while no
 * second finger is held. A final up or a cancel fires onRelease, if the first finger was still
 * tracked, then onEnd, and resets the ids. Callbacks read the position through getLastX and
 * getLastY, since the tracker passes itself.
 */
package jp.garlarel.util;

import android.view.MotionEvent;
import android.view.View;

/**
 * 指を追跡します
 */
public class PointerTracker {

    // イベント等で発動させるリスナー
    public PointerTracker(PointerListener listener){
        // The listener is called on every down, move and up without a null check, so it must not
        // be null.
        this.listener = listener;
    }
    private PointerListener listener;

    // 主要な情報群
    private int pointerCount = 0;
    /**
     * Set to INVALID_POINTER_ID (-1) once the first finger lifts; handleMove reads positions only
     * while it is non-negative.
     */
    private int activePointerId;
    /**
     * Only the first extra finger is recorded here; while it is set, further extra fingers are
     * counted but not tracked.
     */
    private int secondaryPointerId;
    private float lastX;
    private float lastY;

    // ゲッター
    public float getLastX() { return this.lastX; }
    public float getLastY() { return this.lastY; }

    // ２本目が押されたかどうかをチェック
    private boolean multiTouch = false;
    public boolean isMultiTouch() { return this.multiTouch; }

     //タッチ中に呼び出して、内部状態を更新させて下さい
    public boolean handleTouch(View v, MotionEvent e){
        // Always returns true, so the view keeps receiving the rest of the gesture after
        // ACTION_DOWN.
        switch (e.getActionMasked()) {
            // １つ目の指または２つ目以降の指が画面に触れた時
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                handlePointerDown(e);
                break;
            // ユーザーが指を動かした時
            case MotionEvent.ACTION_MOVE:
                handleMove(e);
                break;
            // 1つ目以降の指が画面から離れたとき
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                handlePointerUp(e);
                break;
            // 既定のジェスチャーがキャンセルされた場合
            case MotionEvent.ACTION_CANCEL:
                // A cancel is handled as a final lift: handlePointerUp sees ACTION_CANCEL and runs
                // the same reset as ACTION_UP.
                handlePointerUp(e);
                break;
            default:
                break;
        }
        return true;
    }

    private void handlePointerDown(MotionEvent e){
        // The action index identifies the pointer that changed; for ACTION_DOWN it is 0.
        int index = e.getActionIndex();
        int pointerId = e.getPointerId(index);
        float x = e.getX(index);
        float y = e.getY(index);
        if(e.getActionMasked() == MotionEvent.ACTION_DOWN){
            // 最初の指がタッチ
            this.pointerCount++;
            this.activePointerId = pointerId;
            this.secondaryPointerId=MotionEvent.INVALID_POINTER_ID;
            this.lastX = x;
            this.lastY = y;
            // onPress runs before onStart, and both already see lastX and lastY at the touch
            // point.
            listener.onPress(this);
            listener.onStart(this);
        }else{
            // 指在りタッチ
            this.pointerCount++;
            this.multiTouch = true;
            // A third finger increments pointerCount and sets multiTouch but fires no callback,
            // because the secondary slot is already taken.
            if (this.secondaryPointerId == MotionEvent.INVALID_POINTER_ID){
                this.secondaryPointerId = pointerId;
                listener.onSecondaryDown(this);
            }
        }
    }

    private void handleMove(MotionEvent e){
        // 1本目
        if( this.activePointerId >= 0 ){
            // The pointer is looked up by id rather than index, because indices shift as other
            // fingers go down and up.
            int index = e.findPointerIndex(this.activePointerId);
            // 2本目がない場合のみドラッグを通知
            if(this.secondaryPointerId == MotionEvent.INVALID_POINTER_ID){
                this.lastX = e.getX(index);
                this.lastY = e.getY(index);
                listener.onDrag(this);
            }
        }
        // 1本目の位置を更新
        if( this.activePointerId >= 0 ){
            // This runs in the two-finger case too, so lastX and lastY keep following the first
            // finger even when no drag is reported.
            int index = e.findPointerIndex(this.activePointerId);
            this.lastX = e.getX(index);
            this.lastY = e.getY(index);
        }
    }

    private void handlePointerUp(MotionEvent e){
        // The position read here is that of the pointer being lifted, not necessarily the first
        // finger.
        int index = e.getActionIndex();
        int pointerId = e.getPointerId(index);
        float x = e.getX(index);
        float y = e.getY(index);
        if(e.getActionMasked() == MotionEvent.ACTION_UP || e.getActionMasked() == MotionEvent.ACTION_CANCEL){
            // 最後の指を離した、またはキャンセルされた
            this.pointerCount = 0;
            this.multiTouch = false;
            // リリースコールバックを入れる
            if( this.activePointerId!=MotionEvent.INVALID_POINTER_ID){
                this.lastX = x;
                this.lastY = y;
                listener.onRelease(this);
            }
            // 状態をリセット
            this.activePointerId = MotionEvent.INVALID_POINTER_ID;
            this.secondaryPointerId = MotionEvent.INVALID_POINTER_ID;
            // 終了コールバックを入れる
            listener.onEnd(this);
        }else{
            // 何本目かは不明だが指を離した
            this.pointerCount--;
            // 操作されていたのが指を外したなら
            if(this.activePointerId == pointerId){
                // 状態をリセット
                this.activePointerId = MotionEvent.INVALID_POINTER_ID;
                // After the first finger lifts, activePointerId stays invalid and the remaining
                // finger is never promoted, so no further drags are reported in this gesture.
                this.lastX = x;
                this.lastY = y;
                // リリースコールバックを入れる
                listener.onRelease(this);
            }
            // 指を外したのが２つ目なら
            else if(this.secondaryPointerId == pointerId){
                // Freeing the slot lets the next extra finger become the secondary one again.
                this.secondaryPointerId = MotionEvent.INVALID_POINTER_ID;
            }
            // ２本目から１本目の割り当てを処理する場合の挙動
            if(this.pointerCount==1){
                // Fires whenever the count drops to exactly one. Example: first down (1), second
                // down (2), second up (1) fires it; it also fires when the first finger lifts and
                // the second remains, while a drop from 3 to 2 does not.
                listener.onSecondaryUp(this);

            }
        }
    }
}
