/*
 * Callbacks the detail-screen views use to report taps to their host; ContactButtons calls
 * onContactClicked, and FeeSection calls onThetaClicked, onInitialCostClicked, onShareClicked and
 * onFavoriteToggled.
 */
package jp.garlarel.view;

public interface DetailListener {

    void onInitialCostClicked();

    void onImageClicked();

    void onFavoriteToggled(boolean isChecked);

    void onShareClicked();

    void onMapClicked();

    void onTelClicked();

    void onManagementClicked();


    /**
     * @param code
     *      コード値 詳細はConstが用意されていないため以下参照
     *      1:空き状況について
     *      2:来店・内見について
     *      3:詳しい条件について
     *      4:費用の支払いタイミングについて
     */
    void onContactClicked(String code);

    void onRealEstateClicked();

    void onThetaClicked();
}
