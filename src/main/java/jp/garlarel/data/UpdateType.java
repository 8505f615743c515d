package jp.garlarel.data;

/**
 * 更新種別
 */
public enum UpdateType {
    /**
     * Exactly three states. NONE is the no-update case.
     */
    NONE,           // 更新なし
    MAJOR_UPDATE,   // メジャーアップデート
    MINOR_UPDATE    // マイナーアップデート
}
