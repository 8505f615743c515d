package jp.garlarel.widjet;

/**
 * ScalableSurfaceView が拡大・縮小とスワイプを知らせる先
 */
public interface ScalableSurfaceListener {
    void onBitmapChanged();

    void onMinimumScale();

    void onMaximumScale();

    void onIntermediateScale();

    void onSwipeUp();

    void onSwipeDown();
}
