package jp.garlarel.view;

import android.widget.ToggleButton;

import jp.garlarel.api.PageType;
import jp.garlarel.model.Rent;

/**
 * Callbacks for actions on one rent listing; "from" tells which page the action came from.
 */
public interface RentActionListener {

    /**
     * 物件詳細ページへ遷移
     */
    void onDetailClicked(Rent rent);

    /**
     * 物件のタップ: 物件詳細ページへ遷移 (the fragments implement it as onInquiry)
     */
    default void onDetailClicked(Rent rent, PageType from) {
        onInquiry(rent, from);
    }

    /**
     * 物件写真のタップ: 写真の画面へ (the fragments implement it as onDetailClicked(Rent))
     */
    default void onPhotoClicked(Rent rent) {
        onDetailClicked(rent);
    }

    /**
     * 物件マップページへ遷移
     */
    void onMapClicked(Rent rent);

    /**
     * お気に入り
     *
     * @param favBtn FavButton
     * @param from   FROM
     */
    void onFavoriteToggled(Rent rent, ToggleButton favBtn, PageType from);

    /**
     * 問い合わせ
     *
     * @param from FROM
     */
    void onInquiry(Rent rent, PageType from);
}
