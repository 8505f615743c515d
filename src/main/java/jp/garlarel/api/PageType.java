/*
 * Identifies the screen a navigation started from. The first four constants carry a numeric string
 * code; the rest use the no-argument constructor and get an empty code.
 */
package jp.garlarel.api;

/**
 * ページ遷移元ページのタイプを表す列挙型クラス。
 */
public enum PageType {
	recommend("301"), recTokimeki("302"), similar("319"), recAlsoLooked("320"),
    TOP_PAGE,	      // トップ
    RENT_DETAIL,      // 物件詳細
    INITIAL_COST,     // 初期費用
    MAP,              // 地図
    RENT_LIST,        // 一覧
    MYROOM_VACANCY,   // マイルームの空物件一覧
    MYROOM_FULL,      // マイルームの満室物件一覧
    MYROOM_HISTORY,   // マイルームの履歴
    MYROOM_MAP,       // マイルームの地図
    MESSAGE_THREAD,
    NONE;             // その他
	
	public final String code;
	
	PageType() {this("");}
	PageType(String code) {this.code = code;}
	
	/**
	 * Lower-cased constant name; MYROOM_MAP gives myroom_map.
	 */
	public String getLowerName() { return this.name().toLowerCase(); }
	
	/**
	 * True only for the four MYROOM_ constants.
	 */
	public boolean isMyRoom() {
		switch(this) {
		case MYROOM_VACANCY:
		case MYROOM_FULL:
		case MYROOM_HISTORY:
		case MYROOM_MAP:
			return true;
		default:
			return false;
		}
	}
}
