package jp.garlarel.view;

import android.widget.ToggleButton;

import jp.garlarel.api.PageType;
import jp.garlarel.model.Rent;

/**
 * Callbacks for actions on one rent listing; "from" tells which page the action came from.
 */
public interface RentActionListener {

    /**
     * 物件写真の画面へ遷移
     */
    void showPhotos(Rent rent);

    /**
     * 物件のタップ: 物件詳細ページへ遷移 (the fragments implement it as showDetail)
     */
    default void onDetailClicked(Rent rent, PageType from) {
        showDetail(rent, from);
    }

    /**
     * 物件写真のタップ: 写真の画面へ (the fragments implement it as showPhotos)
     */
    default void onPhotoClicked(Rent rent) {
        showPhotos(rent);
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
     * 物件詳細ページへ遷移
     *
     * @param from FROM
     */
    void showDetail(Rent rent, PageType from);
}
