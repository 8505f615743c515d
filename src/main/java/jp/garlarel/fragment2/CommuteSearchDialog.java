/*
 * Lets the user set up to three commute destinations for a search and shows a live count of
 * matching rents before the choice is saved. onCreate takes the Search passed in the arguments and
 * makes a working copy with station and area conditions removed. The commute rows edited in the
 * list come from that copy, and each count request is built from a further clone of it. refresh
 * runs on every resume and after the area picker closes, and rebuilds the rows when the large area
 * has changed. Only the confirm button writes the rows back to the original Search, then
 * dismisses.
 */
package jp.garlarel.fragment2;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import jp.garlarel.adapter.CommuteAdapter;
import jp.garlarel.api.ApiEndpoints;
import jp.garlarel.api.ApiRequest;
import jp.garlarel.api.AppPreferences;
import jp.garlarel.api.AppUtils;
import jp.garlarel.data.Search;
import jp.garlarel.goodroom_android.R;
import jp.garlarel.model.Commute;
import jp.garlarel.model.Commutes;
import jp.garlarel.network.ApiClient;
import jp.garlarel.util.AnalyticsTracker;
import jp.garlarel.util.Logger;
import jp.garlarel.view.ConditionsChangeListener;
import jp.garlarel.view.TitleHeader;
import jp.garlarel.widjet.ClickableListFooter;
import jp.garlarel.widjet.ConfirmButton;

import org.json.JSONObject;

/**
 * 通勤通学時間検索
 */
public class CommuteSearchDialog extends BaseDialogFragment implements ApiClient.ApiCallback, ConditionsChangeListener {

    /**
     * The Search passed in; it is changed only by saveCommutes and by an area change picked in
     * openAreaPicker.
     */
    private Search searchCondition;
    /**
     * Working copy without station and area conditions, used as the base of each count query.
     */
    private Search searchCopy;
    private CommuteAdapter commuteAdapter;
    /**
     * Rows shown and edited by the adapter; onCreateDialog, refresh and the add footer keep it at
     * between one and three entries.
     */
    private List<Commute> commuteList;
    /**
     * Index of the row being edited, -1 meaning none; refresh sets it back to -1.
     */
    private int selectedIndex = -1;
    private ConfirmButton confirmButton;
    private ListView commuteListView;
    private ClickableListFooter addDestinationFooter;
    private ClickableListFooter areaChangeFooter;
    /**
     * Large area code the rows belong to; refresh compares it with the current code to detect an
     * area change.
     */
    private String largeAreaCd = "";

    /**
     * Tag shared by every count request, so a new request can cancel the one still in flight.
     */
    private final String requestTag = CommuteSearchDialog.class.getName() + "_count";

    public static CommuteSearchDialog newInstance(Search search) {
        CommuteSearchDialog fragment = new CommuteSearchDialog();
        Bundle args = new Bundle();
        args.putSerializable("SEARCH", search);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Sends a count request with the rows as they stand, then works out the current large area:
     * the saved preference, or the search's own code when that is not empty. If it differs from
     * largeAreaCd, for example "13" stored and "27" now, location conditions are reset and the
     * rows shrink to one blank entry. The adapter is then rebuilt because it is created with the
     * area code.
     */
    private void refresh() {
        fetchCount();
        selectedIndex = -1;
        String currentAreaCd = AppPreferences.loadLargeArea().getLarge_area_cd();

        if (AppUtils.isNotEmpty(searchCondition.getLargeAreaCd())) {
            currentAreaCd = searchCondition.getLargeAreaCd();
        }

        if (!largeAreaCd.equals(currentAreaCd)) {
            largeAreaCd = currentAreaCd;
            searchCondition.resetLocation();
            commuteList.clear();
            commuteList.add(new Commute());
        }

        String areaName = AppPreferences.loadLargeArea().getLarge_area_detail_name();

        areaChangeFooter.setSubTitle(areaName);

        // The list is hidden shortly after the area picker opens; this shows it again.
        commuteListView.setVisibility(View.VISIBLE);

        updateFooters();

        commuteAdapter = new CommuteAdapter(getContext(), commuteList, this, largeAreaCd, this);
        commuteListView.setAdapter(commuteAdapter);
    }

    /**
     * Builds the query from a clone of searchCopy with the current rows, so searchCopy itself gets
     * no commutes set here; onResult reads only the reply's "found" value. The previous request
     * with the same tag is cancelled first, so a late reply cannot overwrite a newer count.
     */
    private void fetchCount() {
        confirmButton.updateCountText();

        ApiClient.getInstance().cancelRequest(requestTag);

        Search query = searchCopy.clone();
        query.setCommutes(new Commutes(commuteList));

        String uri = ApiEndpoints.rentsPath("") + ApiEndpoints.searchQueryWithPaging(query, 0, 0);

        ApiClient.ApiRequest request = new ApiClient.ApiRequest(uri, ApiRequest.SEARCH);

        request.setCallback(this);

        request.setTag(requestTag);

        request.send();
    }

    private void updateCount(int found) {
        if (confirmButton == null) {
            return;
        }

        confirmButton.setCountText(found);
    }

    /**
     * Writes the rows into the original Search, replacing its location conditions; if building
     * Commutes throws, the search's existing commutes are cleared instead. search_key becomes
     * "commute" when at least one commute is stored and is empty otherwise.
     */
    private void saveCommutes() {
        searchCondition.resetLocation();

        try {
            searchCondition.setCommutes(new Commutes(commuteList));
        } catch (RuntimeException re) {
            searchCondition.getCommutes().deleteAll();
        }

        searchCondition.setSearch_key(searchCondition.getCommutes().getCommuteList().size() > 0 ? "commute" : "");

        dismiss();
    }

    /**
     * Shows the add-destination footer while there are fewer than three rows and hides it at
     * three, moving the divider onto the area footer. Each branch acts only when the footer is in
     * the other state. For example, size 2 with the footer hidden shows it, and size 2 with it
     * already shown changes nothing.
     */
    public void updateFooters() {
        if (commuteList.size() < 3 && !addDestinationFooter.isContentVisible()) {
            areaChangeFooter.setTopDividerVisibility(View.GONE);
            addDestinationFooter.showContent();
        } else if (commuteList.size() >= 3 && addDestinationFooter.isContentVisible()) {
            areaChangeFooter.setTopDividerVisibility(View.VISIBLE);
            addDestinationFooter.hideContent();
        }
    }

    /**
     * The area code is read before the picker opens so the dismiss listener can tell whether a
     * different area was picked.
     */
    private void openAreaPicker() {
        final String previousAreaCd = AppPreferences.loadLargeArea().getLarge_area_cd();

        LargeAreaDialog areaDialog = LargeAreaDialog.newInstance();

        areaDialog.setDismissListener(new DismissListener() {

            @Override
            public void onDismiss() {
                if (!isReady()) {
                    return;
                }

                String currentAreaCd = AppPreferences.loadLargeArea().getLarge_area_cd();

                // On a change, both searches drop their location conditions and their own large
                // area code, so refresh falls back to the code saved in preferences.
                if (!TextUtils.equals(previousAreaCd, currentAreaCd)) {
                    searchCondition.resetLocation();
                    searchCopy.resetLocation();

                    searchCondition.setLargeAreaCd("");
                    searchCopy.setLargeAreaCd("");
                }

                refresh();
            }
        });

        areaDialog.show(getFragmentManager(), SearchStationFragment.class.getName());
        // Hides the commute list 100 ms after the picker is shown; refresh makes it visible again
        // once the picker is dismissed.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                commuteListView.setVisibility(View.GONE);
            }
        }, 100);
    }

    @Override //BaseDialogFragment
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The copy drops station and area conditions, so count queries built from it carry
        // neither.
        if (getArguments() != null) {
            searchCondition = (Search) getArguments().getSerializable("SEARCH");
            searchCopy = searchCondition.clone();

            searchCopy.getStation().deleteAll();
            searchCopy.getArea().deleteAll();
        }

        if (searchCondition != null) {
            commuteList = searchCopy.getCommutes().getCommuteList();
        }

        // Same rule as refresh: the search's own large area code wins over the preference when it
        // is set.
        largeAreaCd = AppPreferences.loadLargeArea().getLarge_area_cd();

        if (AppUtils.isNotEmpty(searchCondition.getLargeAreaCd())) {
            largeAreaCd = searchCondition.getLargeAreaCd();
        }
    }

    @NonNull
    @Override //BaseDialogFragment
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Guarantees at least one row, so a search without commutes still shows one blank
        // destination to fill in.
        if (commuteList == null) {
            commuteList = new ArrayList<>();
        }

        if (commuteList.isEmpty()) {
            commuteList.add(new Commute());
        }

        View root = View.inflate(activity, R.layout.fragment_search_commute, null);

        new TitleHeader(root, "通勤通学時間", getContext(), this);

        commuteListView = root.findViewById(R.id.listView);
        commuteAdapter = new CommuteAdapter(getContext(), commuteList, this, largeAreaCd, this);

        addDestinationFooter = new ClickableListFooter(getContext(), "目的地を追加", "", "目的地の駅を3つまで設定して絞り込めます。", R.drawable.ic_add_circle, View.VISIBLE);

        addDestinationFooter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Caps the rows at three; updateFooters also hides this footer once three exist.
                if (commuteList.size() < 3) {
                    commuteList.add(new Commute());
                }

                commuteAdapter.notifyDataSetChanged();
                updateFooters();
            }
        });

        areaChangeFooter = new ClickableListFooter(getContext(), "地域を変更", "", "", R.drawable.next, View.GONE);

        areaChangeFooter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openAreaPicker();
            }
        });

        commuteListView.addFooterView(addDestinationFooter);

        // The area-change footer is offered only when the dialog's area equals the code saved in
        // preferences, that is when the search carries no other large area code.
        if (TextUtils.equals(largeAreaCd, AppPreferences.loadLargeAreaCode())) {
            commuteListView.addFooterView(areaChangeFooter);
        }

        commuteListView.setAdapter(commuteAdapter);

        confirmButton = root.findViewById(R.id.confirmBtn);
        confirmButton.setOnConfirmClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                saveCommutes();
            }
        });

        dialog.setContentView(root);

        return dialog;
    }

    /**
     * True while a row index has been set through setSelectedIndex since the last refresh.
     */
    public boolean hasSelection() {
        return selectedIndex > -1;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    @Override
    public void onPause() {
        super.onPause();
        ApiClient.getInstance().cancelRequests(CommuteSearchDialog.class.getName());
    }

    /**
     * Replies that arrive once the dialog is not ready are dropped; a reply without an integer
     * "found" is logged and leaves the count unchanged.
     */
    @Override
    public void onResult(JSONObject json, ApiRequest request) {
        if (!isReady()) {
            return;
        }

        switch (request) {
            case SEARCH:
                try {
                    updateCount(json.getInt("found"));
                } catch (Exception e) {
                    Logger.logThrowable(e);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        refresh();

        AnalyticsTracker.getInstance().logScreenOpen(activity, "/search_condition/commuting_time/");
    }

    /**
     * Any condition change reported by the list re-runs the count query, so the count follows each
     * edit.
     */
    @Override
    public void onConditionsChanged() {
        fetchCount();
    }
}
