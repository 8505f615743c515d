/*
 * Binds the search-condition panel to a Search object. It wires clicks from the keyword box, the
 * station, area and commute buttons, and the fee, layout and desire buttons, and sends each tap
 * either to a dialog or to a direct reset of part of the Search. Each dialog's dismiss or positive
 * handler, and each clear action, first redraws its own section from search and then calls
 * changeListener.onConditionsChanged(). Most dialogs are given the same Search instance this view
 * reads back from. After setSearch swaps that instance, refreshAll redraws every section.
 */
package jp.garlarel.view;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import jp.garlarel.activity.GoodroomActivity;
import jp.garlarel.api.AppUtils;
import jp.garlarel.data.BuildType;
import jp.garlarel.data.Layouts;
import jp.garlarel.data.Search;
import jp.garlarel.data.StronglyDesiredCondition;
import jp.garlarel.dialog.CheckListDialog;
import jp.garlarel.dialog.FeeRangeDialog;
import jp.garlarel.fragment2.BaseDialogFragment;
import jp.garlarel.fragment2.CommuteSearchDialog;
import jp.garlarel.fragment2.FacilitiesSearchDialog;
import jp.garlarel.fragment2.KeywordSearchDialog;
import jp.garlarel.fragment2.LayoutSearchDialog;
import jp.garlarel.fragment2.SearchStationFragment;
import jp.garlarel.fragment2.StationSelectDialog;
import jp.garlarel.goodroom_android.R;
import jp.garlarel.model.LayoutType;
import jp.garlarel.model.RentalFee;
import jp.garlarel.model.RequiredConditions;
import jp.garlarel.util.AnalyticsTracker;
import jp.garlarel.util.UiUtils;
import jp.garlarel.widjet.RoundClipFrameLayout;
import jp.garlarel.widjet.ToggleConditionImageButton;

/**
 * 検索条件ビュー
 */
public class SearchConditionView implements View.OnClickListener {

    /**
     * Container searched with findViewById; the fee, layout, desire and location text views are
     * looked up again on every redraw rather than kept in fields.
     */
    private View rootView;

    /**
     * Supplies the colors, drawables and strings, and the fragment manager that shows the dialogs;
     * onClick does nothing while it or its manager is null.
     */
    private GoodroomActivity activity;
    /**
     * Condition object that every update method reads, and that the clear actions and dialog
     * handlers change; it is replaced only through setSearch.
     */
    private Search search;
    private ConditionsChangeListener changeListener;
    private EditText keywordEdit;
    private View keywordClearButton;
    /**
     * The three location buttons work as a group: updateLocationView untoggles all of them and
     * then toggles at most one, according to search_key.
     */
    private ToggleConditionImageButton stationButton;
    private ToggleConditionImageButton areaButton;
    private ToggleConditionImageButton commuteButton;

    public SearchConditionView(GoodroomActivity activity,
                               Search search,
                               ConditionsChangeListener changeListener,
                               View rootView) {
        this.activity = activity;
        this.search = search;
        this.changeListener = changeListener;
        this.rootView = rootView;

        // The keyword and location controls are kept in fields because the update methods reuse
        // them, while the fee, layout and desire buttons only need a click listener.
        keywordEdit = rootView.findViewById(R.id.keywordEdit);
        keywordClearButton = rootView.findViewById(R.id.keywordClear);
        keywordEdit.setOnClickListener(this);
        // Shows the clear button while the field holds text and hides it when the field is empty,
        // so typing alone switches it without touching search.
        keywordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (AppUtils.isNotEmpty(s.toString())) {
                    keywordClearButton.setVisibility(View.VISIBLE);
                } else {
                    keywordClearButton.setVisibility(View.GONE);
                }
            }
        });
        keywordEdit.setOnClickListener(this);

        stationButton = rootView.findViewById(R.id.stationBtn);
        stationButton.setOnClickListener(this);

        areaButton = rootView.findViewById(R.id.areaBtn);
        areaButton.setOnClickListener(this);

        commuteButton = rootView.findViewById(R.id.commuteBtn);
        commuteButton.setOnClickListener(this);

        {
            RoundClipFrameLayout btn = rootView.findViewById(R.id.rent_fee_btn);
            btn.setOnClickListener(this);
        }
        {
            RoundClipFrameLayout btn = rootView.findViewById(R.id.layout_btn);
            btn.setOnClickListener(this);
        }
        {
            RoundClipFrameLayout btn = rootView.findViewById(R.id.desire_btn);
            btn.setOnClickListener(this);
        }
    }

    /**
     * When a desired condition is set, shows the star icon, dark-blue text and a visible clear
     * button; otherwise shows the off icon, the gray placeholder string and a hidden clear button.
     * The clear button's listener is attached only in the set case.
     */
    private void updateDesireView() {
        ImageView icon = rootView.findViewById(R.id.desire_img);
        TextView text = rootView.findViewById(R.id.desire_text);
        View clear = rootView.findViewById(R.id.desire_clear);
        Resources resources = activity.getResources();
        if (search.hasDesireCondition()) {
            icon.setImageDrawable(resources.getDrawable(R.drawable.ic_star_on));
            String conditions = search.getJaDesireCondition();
            // Shows the comma-joined Japanese names with the Japanese list comma, so "A,B" becomes
            // "A、B".
            text.setText(conditions.replaceAll(",", "、"));
            text.setTextColor(resources.getColor(R.color.x_dark_blue));
            clear.setVisibility(View.VISIBLE);
            clear.setOnClickListener(this);
        } else {
            icon.setImageDrawable(resources.getDrawable(R.drawable.ic_star_off));
            text.setText(resources.getString(R.string.search_desire));
            text.setTextColor(resources.getColor(R.color.gray));
            clear.setVisibility(View.GONE);
        }
    }

    /**
     * Writes search.getQ() back into the edit field, which also fires the TextWatcher above; the
     * clear button's listener is attached only while a keyword exists and is removed otherwise.
     */
    private void updateKeywordView() {
        if (search.hasKeywordCondition()) {
            keywordEdit.setText(search.getQ());
            keywordClearButton.setVisibility(View.VISIBLE);
            keywordClearButton.setOnClickListener(this);
        } else {
            keywordEdit.setText("");
            keywordClearButton.setVisibility(View.GONE);
            keywordClearButton.setOnClickListener(null);
        }
    }

    private void updateLayoutView() {
        ImageView icon = rootView.findViewById(R.id.layout_img);
        TextView text = rootView.findViewById(R.id.layout_text);
        View clear = rootView.findViewById(R.id.layout_clear);
        Resources resources = activity.getResources();
        if (search.hasLayoutCondition()) {
            icon.setImageDrawable(resources.getDrawable(R.drawable.ic_plan_on));
            // Joins the chosen layout names with ","; unlike the desire and location text, this
            // text does not have its commas replaced with 、.
            String chosenJa = LayoutType.getChosenJa(search.getLayouts(), ",");
            text.setText(chosenJa);
            text.setTextColor(resources.getColor(R.color.x_dark_blue));
            clear.setVisibility(View.VISIBLE);
            clear.setOnClickListener(this);
        } else {
            icon.setImageDrawable(resources.getDrawable(R.drawable.ic_plan_off));
            text.setText(resources.getString(R.string.search_layout));
            text.setTextColor(resources.getColor(R.color.gray));
            clear.setVisibility(View.GONE);
        }
    }

    /**
     * All three toggles are reset first, so at most one stays on, and none does for any search_key
     * other than station, area or commute.
     */
    private void updateLocationView() {
        stationButton.setToggled(false);
        areaButton.setToggled(false);
        commuteButton.setToggled(false);
        // getSearch_key() must be non-null here, since a switch on a null String throws
        // NullPointerException.
        switch (search.getSearch_key()) {
            case "station":
                stationButton.setToggled(true);
                break;
            case "area":
                areaButton.setToggled(true);
                break;
            case "commute":
                commuteButton.setToggled(true);
                break;
        }

        TextView locationText = rootView.findViewById(R.id.locationText);
        View clear = rootView.findViewById(R.id.locationClear);
        Resources resources = activity.getResources();
        // With no location condition the text view is hidden entirely, instead of showing a
        // placeholder as the fee, layout and desire sections do.
        if (search.hasLocationCondition()) {
            String jaLocationCondition = search.getJaLocationCondition();
            locationText.setVisibility(View.VISIBLE);
            locationText.setText(jaLocationCondition.replaceAll(",", "、"));
            locationText.setTextColor(resources.getColor(R.color.x_dark_blue));
            clear.setVisibility(View.VISIBLE);
            clear.setOnClickListener(this);
        } else {
            locationText.setVisibility(View.GONE);
            clear.setVisibility(View.GONE);
        }

    }

    private void updateRentFeeView() {
        ImageView rent_fee_img = rootView.findViewById(R.id.rent_fee_img);
        TextView rent_fee_text = rootView.findViewById(R.id.rent_fee_text);
        View clear = rootView.findViewById(R.id.rent_fee_clear);
        Resources resources = activity.getResources();
        if (search.hasFeeCondition()) {
            rent_fee_img.setImageDrawable(resources.getDrawable(R.drawable.ic_price_on));
            // The label is built from the stored min and max fee strings, not from the saved
            // picker positions.
            String fee = RentalFee.getTermJaRaw(search.getMin_fee(), search.getMax_fee());
            rent_fee_text.setText(fee);
            rent_fee_text.setTextColor(resources.getColor(R.color.x_dark_blue));
            clear.setVisibility(View.VISIBLE);
            clear.setOnClickListener(this);
        } else {
            rent_fee_img.setImageDrawable(resources.getDrawable(R.drawable.ic_price_off));
            rent_fee_text.setText(resources.getString(R.string.search_rental_fee));
            rent_fee_text.setTextColor(resources.getColor(R.color.gray));
            clear.setVisibility(View.GONE);
        }
    }

    /**
     * Used only when no layout is chosen yet. On the positive button, each checked box adds its
     * number to search.getLayouts() via addForSearchView, and unchecked boxes remove nothing. For
     * example, checking boxes 1 and 3 calls addForSearchView with 1 and then 3, then the view
     * redraws and notifies.
     */
    private void showLayoutDialog(FragmentManager supportFragmentManager) {
        CheckListDialog dialog = CheckListDialog.newInstance();
        dialog.setPositiveListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                if (dialog.getCheckBox1().isChecked()) {
                    LayoutType.addForSearchView(search.getLayouts(), 1);
                }
                if (dialog.getCheckBox2().isChecked()) {
                    LayoutType.addForSearchView(search.getLayouts(), 2);
                }
                if (dialog.getCheckBox3().isChecked()) {
                    LayoutType.addForSearchView(search.getLayouts(), 3);
                }
                updateLayoutView();
                changeListener.onConditionsChanged();
            }
        });
        dialog.show(supportFragmentManager, "rent_fee_dialog");
    }

    /**
     * Applies the two picker indices only on the positive button; picker1 indexes FEE_MINS() and
     * picker2 indexes FEE_MAXES().
     */
    private void showRentFeeDialog(FragmentManager supportFragmentManager) {
        FeeRangeDialog dialog = FeeRangeDialog.newInstance(activity);
        dialog.setPositiveListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {

                int value1 = dialog.getPicker1().getValue();
                int value2 = dialog.getPicker2().getValue();
                // Equal indices pass, for example 3 and 3, while 5 and 2 show a toast and return
                // before search is touched, so no change is reported.
                if (value1 > value2) {
                    UiUtils.showToast("正しい値を設定してください。");
                    return;
                }
                // Stores both the fee string under PARAM and its list index. For example, picking
                // index 2 stores FEE_MINS().get(2)'s PARAM value as min_fee and 2 as minFeePos. A
                // clear sets them back to "" and -1.
                search.setMin_fee(RentalFee.FEE_MINS().get(value1).get(RentalFee.PARAM));
                search.setMinFeePos(value1);
                search.setMax_fee(RentalFee.FEE_MAXES().get(value2).get(RentalFee.PARAM));
                search.setMaxFeePos(value2);
                updateRentFeeView();

                changeListener.onConditionsChanged();
            }
        });
        dialog.show(supportFragmentManager, "rent_fee_dialog");
    }

    /**
     * Call after setSearch, or whenever search was changed outside this view, since nothing else
     * redraws the whole panel.
     */
    public void refreshAll() {
        updateKeywordView();
        updateLocationView();
        updateRentFeeView();
        updateLayoutView();
        updateDesireView();
    }

    /**
     * Only swaps the reference; the panel keeps showing the old values until refreshAll runs.
     */
    public void setSearch(Search search) {
        this.search = search;
    }

    @Override
    public void onClick(View v) {
        // Without an activity or fragment manager the tap is dropped, including taps on the clear
        // buttons, which need neither.
        if (activity == null || activity.getSupportFragmentManager() == null) {
            return;
        }

        FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
        // Cases that open a dialog set both of these, and one show after the switch uses the class
        // name as tag. Cases that act directly leave dialog null, so nothing is shown.
        Class dialogClass = null;
        BaseDialogFragment dialog = null;
        switch (v.getId()) {
            // A tap on the field opens the keyword dialog instead of editing inline; the field is
            // redrawn and the change reported when the dialog is dismissed.
            case R.id.keywordEdit:
                dialog = KeywordSearchDialog.newInstance(search);
                dialog.setDismissListener(new BaseDialogFragment.DismissListener() {
                    @Override
                    public void onDismiss() {
                        updateKeywordView();
                        changeListener.onConditionsChanged();
                    }
                });
                dialogClass = KeywordSearchDialog.class;
                break;
            case R.id.keywordClear:
                // Sets the keyword to the empty string and redraws the field and clear button from
                // search.
                search.setQ("");
                updateKeywordView();
                changeListener.onConditionsChanged();
                break;
            // The station, area and commute cases each log a tap event, give the dialog the same
            // search, and on dismiss redraw the location section, which also recomputes which
            // toggle is on.
            case R.id.stationBtn:
                AnalyticsTracker.getInstance().logEvent("select-rail", "tap", "");
                dialog = StationSelectDialog.newInstance(search);
                dialog.setDismissListener(new BaseDialogFragment.DismissListener() {
                    @Override
                    public void onDismiss() {
                        updateLocationView();
                        changeListener.onConditionsChanged();
                    }
                });
                dialogClass = StationSelectDialog.class;
                break;
            case R.id.areaBtn:
                AnalyticsTracker.getInstance().logEvent("select-area", "tap", "");
                dialog = SearchStationFragment.newInstance(search);
                dialog.setDismissListener(new BaseDialogFragment.DismissListener() {
                    @Override
                    public void onDismiss() {
                        updateLocationView();
                        changeListener.onConditionsChanged();
                    }
                });
                dialogClass = SearchStationFragment.class;
                break;
            case R.id.commuteBtn:
                AnalyticsTracker.getInstance().logEvent("select-commuting", "tap", "");
                dialog = CommuteSearchDialog.newInstance(search);
                dialog.setDismissListener(new BaseDialogFragment.DismissListener() {
                    @Override
                    public void onDismiss() {
                        updateLocationView();
                        changeListener.onConditionsChanged();
                    }
                });
                dialogClass = CommuteSearchDialog.class;
                break;
            case R.id.locationClear:
                // resetLocation drops the location condition, and the redraw then hides the
                // location text and untoggles the buttons according to the new search_key.
                search.resetLocation();
                updateLocationView();
                changeListener.onConditionsChanged();
                break;
            case R.id.rent_fee_btn:
                showRentFeeDialog(supportFragmentManager);
                break;
            case R.id.rent_fee_clear:
                // Strings and positions are reset in one step, so neither is left pointing at an
                // earlier range.
                search.setMin_fee("");
                search.setMinFeePos(-1);
                search.setMax_fee("");
                search.setMaxFeePos(-1);
                updateRentFeeView();
                changeListener.onConditionsChanged();
                break;
            case R.id.layout_btn:
                // The dialog depends on the current state: with layouts already chosen,
                // LayoutSearchDialog opens; with none, the three-checkbox dialog from
                // showLayoutDialog opens.
                if (search.hasLayoutCondition()) {
                    dialog = LayoutSearchDialog.newInstance(search);
                    dialog.setDismissListener(new BaseDialogFragment.DismissListener() {
                        @Override
                        public void onDismiss() {
                            updateLayoutView();
                            changeListener.onConditionsChanged();
                        }
                    });
                    dialogClass = LayoutSearchDialog.class;
                } else {
                    showLayoutDialog(supportFragmentManager);
                }
                break;
            case R.id.layout_clear:
                // Replaces the layout set with a new Layouts instead of emptying the one that the
                // dialogs were given earlier.
                search.setLayouts(new Layouts());
                updateLayoutView();
                changeListener.onConditionsChanged();
                break;
            case R.id.desire_btn:
                // The facilities dialog gets a new Search filled by mergeAll(search) instead of
                // the field itself, and its dismiss handler redraws the desire section from
                // search, not from tmpSearch.
                Search tmpSearch = new Search();
                tmpSearch.mergeAll(search);
                dialog = FacilitiesSearchDialog.newInstance(tmpSearch);
                dialog.setDismissListener(new BaseDialogFragment.DismissListener() {
                    @Override
                    public void onDismiss() {
                        updateDesireView();
                        changeListener.onConditionsChanged();
                    }
                });
                dialogClass = FacilitiesSearchDialog.class;
                break;
            case R.id.desire_clear:
                // Clearing resets the strong and required conditions, the build type, the story
                // and theta flags, the minute value and both space bounds before the redraw.
                search.setStrongly_conditions(new StronglyDesiredCondition());
                search.setOnlyStory(false);
                search.setOnlyTheta(false);
                search.setMinute("");
                search.setMin_space("");
                search.setMax_space("");
                search.setRequired_conditions(new RequiredConditions());
                search.setBuild_type(new BuildType());
                updateDesireView();
                changeListener.onConditionsChanged();
                break;
            default:

                break;
        }
        // showRentFeeDialog and showLayoutDialog show their own dialogs, so those cases also leave
        // dialog null here.
        if (dialog != null) {
            dialog.show(supportFragmentManager, dialogClass.getName());
        }
    }
}
