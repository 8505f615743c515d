/*
 * Callbacks that PointerTracker calls, passing itself, for each tracked touch event. Every hook
 * here does nothing except onPress and onDrag, which throw unless a subclass overrides them, so
 * any listener given to PointerTracker must override both.
 */
package jp.garlarel.util;

/**
 * ポインターアクションを監視します。
 */
public class PointerListener {

    public void onPress(PointerTracker tracker){
        throw new NullPointerException();
    }

    public void onRelease(PointerTracker tracker){ }

    public void onEnd(PointerTracker tracker){ }

    public void onStart(PointerTracker tracker){ }

    public void onDrag(PointerTracker tracker){
        throw new NullPointerException();
    };

    public void onSecondaryDown(PointerTracker tracker){ }

    public void onSecondaryUp(PointerTracker tracker){ }
}
