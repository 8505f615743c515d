/*
 * Binds the price, fee, favourite and action parts of a rent detail header. The constructor looks
 * up every view once. bind(rent) sets the texts, toggles the optional fee rows, decides whether
 * the online-preview label wraps, and attaches handlers that forward taps to DetailListener.
 * likeCount is shared state: bind seeds it from the rent, changeLikeCount adjusts it, and
 * updateLikeLabel renders it. setFavorite drives the same toggle that bind's listener watches, so
 * it only reports to the listener when called after bind.
 */
package jp.garlarel.view;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import jp.garlarel.MainApplication;
import jp.garlarel.api.AppUtils;
import jp.garlarel.goodroom_android.R;
import jp.garlarel.model.Rent;

public class FeeSection {

    private DetailListener listener;

    private View fullButton;

    private TextView titleText;

    private View feeContainer;
    private TextView rentalFeeText;
    private TextView managementCostText;
    private TextView onlinePreviewText;
    private TextView depositText;
    private TextView rewardText;
    private TextView intermediaryText;
    private View guaranteeIcon;
    private TextView guaranteeText;
    private View shikibikiIcon;
    private TextView shikibikiText;
    private View amortizationIcon;
    private TextView amortizationText;
    private ViewGroup subFeeContainer;

    private TextView infoText;
    private View thetaContainer;
    private View thetaBtn;
    private View initialCostContainer;
    private View initialCostBtn;
    private View shareBtn;
    private TextView favCountText;
    private ToggleButton favBtn;

    /**
     * Stays 0 until bind copies the rent's liked count into it.
     */
    private int likeCount = 0;

    public FeeSection(DetailListener listener, View root) {

        this.listener = listener;

        fullButton = root.findViewById(R.id.fullBtn);

        titleText = root.findViewById(R.id.title);

        feeContainer = root.findViewById(R.id.feeContainer);

        rentalFeeText = root.findViewById(R.id.rentalFee);

        managementCostText = root.findViewById(R.id.managementCost);

        onlinePreviewText = root.findViewById(R.id.onlinePreview);

        root.findViewById(R.id.mainFee);

        depositText = root.findViewById(R.id.deposit);

        rewardText = root.findViewById(R.id.reward);

        intermediaryText = root.findViewById(R.id.intermediary);

        guaranteeIcon = root.findViewById(R.id.guaranteeIcon);

        guaranteeText = root.findViewById(R.id.guarantee);

        shikibikiIcon = root.findViewById(R.id.shikibikiIcon);

        shikibikiText = root.findViewById(R.id.shikibiki);

        amortizationIcon = root.findViewById(R.id.amortizationIcon);

        amortizationText = root.findViewById(R.id.amortization);

        subFeeContainer = root.findViewById(R.id.subFee);

        infoText = root.findViewById(R.id.info);

        thetaContainer = root.findViewById(R.id.thetaContainer);

        thetaBtn = root.findViewById(R.id.thetaBtn);

        initialCostContainer = root.findViewById(R.id.initialCostContainer);

        initialCostBtn = root.findViewById(R.id.initialCostBtn);

        shareBtn = root.findViewById(R.id.shareBtn);

        favBtn = root.findViewById(R.id.favBtn);

        favCountText = root.findViewById(R.id.favCount);
    }

    private void updateLikeLabel() {

        // For example, a count of 3 shows "3人", while 0 or less falls back to the plain "お気に入り"
        // text.
        if (likeCount > 0) {
            favCountText.setText(likeCount + "人");
        } else {
            favCountText.setText("お気に入り");
        }
    }

    public void changeLikeCount(boolean isFavorite) {
        // The count is not clamped. Unfavouriting at 0 gives -1, which updateLikeLabel shows as
        // the fallback text.
        likeCount = isFavorite ? likeCount + 1 : likeCount - 1;
        updateLikeLabel();
    }

    /**
     *
     * @param rent Nullable
     */
    public void bind(Rent rent) {

        // A null rent leaves every view as the previous bind left it.
        if (rent == null) {
            return;
        }

        // --- タイトル部
        // 物件名
        titleText.setText(rent.getTitle_by_gr());

        // 登録ステータス
        if (rent.getIs_full()) {
            // For a full rent the fee gets a "家賃 " prefix next to the visible full marker;
            // otherwise the bare fee string is shown.
            fullButton.setVisibility(View.VISIBLE);
            rentalFeeText.setText("家賃 " + rent.getRental_fee());
        } else {
            fullButton.setVisibility(View.GONE);
            rentalFeeText.setText(rent.getRental_fee());
        }

        // --- 初期費用部
        // 管理費
        managementCostText.setText("管理費 " + rent.getManagement_fee());

        // オンライン内覧可
        if (rent.isOnlinePreviewEnable()) {
            // The preview label's visibility is set here, but its text is chosen later, after the
            // width check.
            onlinePreviewText.setVisibility(View.VISIBLE);
        } else {
            onlinePreviewText.setVisibility(View.GONE);
        }

        // 敷／礼／仲　を設定
        depositText.setText(rent.getDeposit_fee());
        rewardText.setText(rent.getReward_fee());
        intermediaryText.setText(rent.getIntermediary_fee());

        // 保証会社
        if (rent.isEmptyPrice(rent.getGuarantee_fee())) {
            // The guarantee value and its icon are hidden together when isEmptyPrice reports no
            // price, so no icon stands alone.
            guaranteeText.setVisibility(View.GONE);
            guaranteeIcon.setVisibility(View.GONE);
        } else {
            guaranteeText.setText(rent.getGuarantee_fee());
            guaranteeText.setVisibility(View.VISIBLE);
            guaranteeIcon.setVisibility(View.VISIBLE);
        }

        // measure(0, 0) uses UNSPECIFIED for both sides, so the measured widths are the natural
        // single-line text widths; the preview label is measured on one line. getWidth on the
        // container reads the laid-out width, which is 0 before the first layout.
        rentalFeeText.measure(0, 0);
        managementCostText.measure(0, 0);
        // Resetting to the one-line text before measuring keeps a two-line label from an earlier
        // bind from skewing the width check.
        onlinePreviewText.setText("オンライン内覧可");
        onlinePreviewText.measure(0, 0);
        // Only the management cost's left margin is added to the sum; the cast expects the parent
        // to give margin layout params.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) managementCostText.getLayoutParams();

        // 1行に収まらない場合はオンライン内覧の表記を2行にする
        if (feeContainer.getWidth() < rentalFeeText.getMeasuredWidth()+lp.leftMargin+managementCostText.getMeasuredWidth()+onlinePreviewText.getMeasuredWidth()) {
            // Example: container 300, rent 120, margin 8, management 100, preview 90 gives 318 >
            // 300, so the label splits into two lines. A later bind that fits keeps it on one line.
            onlinePreviewText.setText("オンライン\n内覧可");
        }

        // --- サブ費用部
        boolean isExistEachFee = false;

        // 敷引
        if (rent.isEmptyPrice(rent.getShikibiki_fee())) {
            shikibikiText.setVisibility(View.GONE);
            shikibikiIcon.setVisibility(View.GONE);
        } else {
            shikibikiText.setText(rent.getShikibiki_fee());
            shikibikiText.setVisibility(View.VISIBLE);
            shikibikiIcon.setVisibility(View.VISIBLE);
            // The flag records that at least one of the shikibiki and amortization rows is shown.
            isExistEachFee = true;
        }

        // 償却
        if (rent.isEmptyPrice(rent.getAmortization_fee())) {
            amortizationText.setVisibility(View.GONE);
            amortizationIcon.setVisibility(View.GONE);
        } else {
            amortizationText.setText(rent.getAmortization_fee());
            amortizationText.setVisibility(View.VISIBLE);
            amortizationIcon.setVisibility(View.VISIBLE);
            isExistEachFee = true;
        }

        // 各種費用が存在しないときは、その領域をGONEにする
        if (isExistEachFee) {
            // The sub-fee area stays visible if either row is shown, and is hidden when both are
            // empty.
            subFeeContainer.setVisibility(View.VISIBLE);
        } else {
            subFeeContainer.setVisibility(View.GONE);
        }



        // --- 物件情報 一文
        infoText.setText(rent.roomInfoShort());

        // --- THETA
        if (AppUtils.isEmpty(rent.getTheta_tag())) {
            // The handler is cleared so that a rebind to a rent without a THETA tag does not keep
            // a handler set by an earlier bind.
            thetaBtn.setOnClickListener(null);
            thetaContainer.setVisibility(View.GONE);
        } else {
            thetaBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onThetaClicked();
                }
            });
            thetaContainer.setVisibility(View.VISIBLE);
        }

        // --- 初期費用試算
        if (rent.getIs_full()) {
            // A full rent has no initial cost estimate: the handler is removed and the container
            // is hidden.
            initialCostBtn.setOnClickListener(null);
            initialCostContainer.setVisibility(View.GONE);
        } else {
            initialCostBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onInitialCostClicked();
                }
            });
            initialCostContainer.setVisibility(View.VISIBLE);
        }

        // --- シェア
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share tap is forwarded unconditionally, whatever the rent's state.
                listener.onShareClicked();
            }
        });

        // The count is reloaded from the rent on every bind, dropping any local changes made
        // through changeLikeCount.
        likeCount = rent.getLiked_count();
        // お気に入りボタン
        favBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // The listener is told first; the text colour is then set from the application
                // context resources to match the new state.
                listener.onFavoriteToggled(isChecked);

                Resources resources = MainApplication.getAppContext().getResources();
                if (isChecked) {
                    favCountText.setTextColor(resources.getColor(R.color.dark_pink));
                } else {
                    favCountText.setTextColor(resources.getColor(R.color.x_dark_blue));
                }
            }
        });
        // The label is refreshed last, so it shows the count just loaded from the rent.
        updateLikeLabel();
    }

    public void setFavorite(boolean isFavorite) {
        // CompoundButton.setChecked calls the listener installed by bind only when the state
        // changes. The colour is therefore also set here, so it is right even when the state does
        // not change.
        favBtn.setChecked(isFavorite);

        Resources resources = MainApplication.getAppContext().getResources();
        if (isFavorite) {
            favCountText.setTextColor(resources.getColor(R.color.dark_pink));
        } else {
            favCountText.setTextColor(resources.getColor(R.color.x_dark_blue));
        }
    }
}
