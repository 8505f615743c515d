package jp.garlarel.fragment;

/**
 * ログアウト通信の識別用。クラス名だけをリクエストのタグに使う
 */
public interface LogoutListener {
}
