/*
 * Dialog for picking railroad stations for a Search, capped at 50 stations. onCreate keeps the
 * Search from the arguments plus a draftSearch clone with its area and commute conditions cleared.
 * Ticks in StationListAdapter go into draftSearch's station, and only confirmSelection copies them
 * back to search. onResume calls reloadStations, which refreshes the count and, if the effective
 * area code changed or no railroads are held, resets the draft stations and requests that area's
 * line list. onResult stores the lines and showRailroads builds the adapter. The footer opens
 * LargeAreaDialog, whose dismissal clears location data when the saved area changed and then
 * reloads.
 */
package jp.garlarel.fragment2;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import jp.garlarel.adapter.StationListAdapter;
import jp.garlarel.api.ApiEndpoints;
import jp.garlarel.api.ApiRequest;
import jp.garlarel.api.AppPreferences;
import jp.garlarel.api.AppUtils;
import jp.garlarel.data.Search;
import jp.garlarel.dialog.AlertDialogFragment;
import jp.garlarel.goodroom_android.R;
import jp.garlarel.model.Railroad;
import jp.garlarel.model.Railroads;
import jp.garlarel.network.ApiClient;
import jp.garlarel.util.AnalyticsTracker;
import jp.garlarel.util.ApiResponseChecker;
import jp.garlarel.util.Logger;
import jp.garlarel.util.OnItemCheckedListener;
import jp.garlarel.util.UiUtils;
import jp.garlarel.view.ConditionsChangeListener;
import jp.garlarel.view.TitleHeader;
import jp.garlarel.widjet.ClickableListFooter;
import jp.garlarel.widjet.ConfirmButton;

import org.json.JSONObject;

public class StationSelectDialog extends BaseDialogFragment implements ApiClient.ApiCallback, OnItemCheckedListener, ConditionsChangeListener {

	private View loadingView;
	private ExpandableListView expandableList;
	private ClickableListFooter areaFooter;
	private StationListAdapter railroadAdapter;

	private Search search;
	/**
	 * Working copy edited by the list; its station ids drive the count query and the 50-station
	 * check.
	 */
	private Search draftSearch;
    /**
     * Area code whose lines railroads currently holds; reloadStations compares it with the
     * effective code to decide whether lines must be fetched again.
     */
    private String largeAreaCode = "";

	private ConfirmButton confirmButton;

	/**
	 * Set to null while lines for largeAreaCode are being fetched, so a later reload fetches again
	 * instead of showing stale lines.
	 */
	private List<Railroad> railroads = new ArrayList<Railroad>();

    private final String requestTag = StationSelectDialog.class.getName() + "_count";


	/**
	 * 選択ボタンを押したときの処理
	 */
	private void confirmSelection() {
        // More than 50 selected stations shows a warning and keeps the dialog open with search
        // unchanged; for example, 51 ids warns with the count 51, while exactly 50 passes.
        int numOfStations = draftSearch.getStation().getIds().size();
        if (numOfStations > 50) {
            showTooManyStationsWarning(numOfStations);
            return;
        }

        // Choosing stations replaces any location condition on search before the draft station set
        // is copied over.
        search.resetLocation();
        try {
            search.setStation(draftSearch.getStation());
        } catch (RuntimeException ex) {
            search.getStation().deleteAll();
        }

        search.setSearch_key(search.getStation().getIds().size() > 0 ? "station" : "");
		this.dismiss();
	}

    private void openAreaDialog() {
        // The saved area is read before the area dialog opens, so the dismiss handler can tell
        // whether the user changed it.
        final String previousAreaCd = AppPreferences.loadLargeArea().getLarge_area_cd();
        LargeAreaDialog largeAreaDialog = LargeAreaDialog.newInstance();
        largeAreaDialog.setDismissListener(new DismissListener() {
            @Override
            public void onDismiss() {
                if (!isReady()) {
                    return;
                }
                String newAreaCd = AppPreferences.loadLargeArea().getLarge_area_cd();
                // On a change, search and the draft both lose their location and their own area
                // code, so reloadStations falls back to the newly saved area.
                if (!TextUtils.equals(previousAreaCd, newAreaCd)) {
                    search.resetLocation();
                    draftSearch.resetLocation();

                    search.setLargeAreaCd("");
                    draftSearch.setLargeAreaCd("");
                }
                // The reload runs even when nothing changed; with the same code and lines already
                // held, it only redraws from the existing railroads.
                reloadStations();
            }
        });
        largeAreaDialog.show(getFragmentManager(), SearchStationFragment.class.getName());
        // The station list is hidden about 100 ms after the area dialog is shown; showRailroads
        // makes it visible again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                expandableList.setVisibility(View.GONE);
            }
        }, 100);
    }

	public static StationSelectDialog newInstance(Search search) {
		StationSelectDialog stationDialog = new StationSelectDialog();
		Bundle args = new Bundle();
		args.putSerializable("SEARCH", search);
		stationDialog.setArguments(args);
		return stationDialog;
	}


	/**
	 * リロード
	 */
    private void reloadStations() {
        this.fetchStationCount();

        // The search's own area code, when set, overrides the saved area; for example, with saved
        // area A and search code B, the lines for B are loaded.
        String areaCode = AppPreferences.loadLargeArea().getLarge_area_cd();
        if (AppUtils.isNotEmpty(search.getLargeAreaCd())) {
            areaCode = search.getLargeAreaCd();
        }
		if (largeAreaCode.equals(areaCode) && railroads != null) {
			showRailroads();
		} else {
			largeAreaCode = areaCode;
			railroads = null;
			// Whenever lines for a new area are fetched, the draft stations are reset to the
			// committed ones, dropping ticks that were not confirmed.
			draftSearch.setStation(search.getStation().clone());
			fetchLines();
		}
	}

    private void fetchStationCount() {

        ApiClient.getInstance().cancelRequest(requestTag);

        // Above 50 stations no count request is sent and the button shows its default text,
        // matching the limit enforced in confirmSelection.
        if (draftSearch.getStation().getIds().size() > 50) {
            confirmButton.setDefaultCountText();
            return;
        }

        this.confirmButton.updateCountText();

        // The count is built from draftSearch, so it reflects ticks that are not yet confirmed.
        String path = ApiEndpoints.rentsPath("") + ApiEndpoints.searchQueryWithPaging(draftSearch, 0, 0);
        ApiClient.ApiRequest req = new ApiClient.ApiRequest(path, ApiRequest.SEARCH);
        req.setCallback(this);
        req.setTag(requestTag);
        req.send();
    }

	private void fetchLines() {
		loadingView.setVisibility(View.VISIBLE);
		String path = ApiEndpoints.linesPath(largeAreaCode);
		ApiClient.ApiRequest req = new ApiClient.ApiRequest(path, ApiRequest.LINE_LIST);
		req.setCallback(this);
        // Line requests carry the class-name tag, which onPause cancels.
        req.setTag(StationSelectDialog.class.getName());
        req.send();
	}

    private void showTooManyStationsWarning(int cnt) {
        String message = "選択できる駅は50件までです。\n現在、"
                + cnt
                + "件選択されています。";
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder();
        builder.setMessage(message);
        builder.setPositiveButton("OK", null);
        builder.show(getFragmentManager());
    }

    private void updateCount(int count) {
        if (confirmButton == null) {
            return;
        }
        confirmButton.setCountText(count);
    }

	/**
	 * OnItemCheckedListener
	 */
	@Override
	public void onItemChecked(int groupPosition, boolean isExpanded) {
		// Expands or collapses the group the adapter reports, going by the expanded state it
		// passes in.
		if (isExpanded) {
			expandableList.collapseGroup(groupPosition);
		} else {
			expandableList.expandGroup(groupPosition);
		}
	}

	public void showRailroads() {
		// The footer shows the saved area's name only when the displayed lines belong to that
		// saved area; when a search-specific area code is in use, the footer content is hidden.
		if (TextUtils.equals(largeAreaCode, AppPreferences.loadLargeAreaCode())) {
			String name = AppPreferences.loadLargeArea().getLarge_area_detail_name();
			areaFooter.setSubTitle(name);
			areaFooter.showContent();
		} else {
			areaFooter.hideContent();
		}
		// A new adapter is built each time and bound to draftSearch's station, so ticks land in
		// the draft.
		railroadAdapter = new StationListAdapter(railroads, draftSearch.getStation(), this);
		railroadAdapter.setListener(this);
		expandableList.setAdapter(railroadAdapter);
		expandableList.setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.GONE);
	}

	@Override
	public void onResult(JSONObject jsonObject, ApiRequest apiRequest) {
        if (!isReady()) {
            return;
        }
        switch (apiRequest) {
        case LINE_LIST:
            // On failure, both the list and the spinner are hidden and a toast is shown; railroads
            // stays null, so the next reload fetches again.
            if (ApiResponseChecker.isSuccess(jsonObject)) {
                railroads = new com.google.gson.Gson().fromJson(String.valueOf(jsonObject), Railroads.class).getRailroads();
                showRailroads();
            } else {
                UiUtils.showToast("取得に失敗しました");
                expandableList.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
            }
            break;
        case SEARCH:
            try {
                // A null body or a missing found key throws here and is only logged, so the button
                // keeps its earlier text.
                int count = jsonObject.getInt("found");
                updateCount(count);
            } catch (Exception ex) {
                Logger.logThrowable(ex);
            }
            break;
        }
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			search = (Search) getArguments().getSerializable("SEARCH");
			// The draft drops its area and commute conditions so that the count reflects the
			// station selection; search itself is not changed here.
			draftSearch = search.clone();
			// エリア指定をリセット
			draftSearch.getArea().deleteAll();
			draftSearch.getCommutes().deleteAll();
		}
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		View contentView = View.inflate(activity, R.layout.fragment_search_station, null);
		new TitleHeader(contentView, "路線・駅", getContext(), this);

		loadingView = contentView.findViewById(R.id.loadingView);
		expandableList = contentView.findViewById(R.id.expandableListView);
        areaFooter = new ClickableListFooter(getContext(), "地域を変更", "", "", R.drawable.next, View.VISIBLE);
        areaFooter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openAreaDialog();
			}
		});
		// The footer starts hidden until showRailroads knows which area's lines are on screen.
		areaFooter.hideContent();
		expandableList.addFooterView(areaFooter);


		confirmButton = contentView.findViewById(R.id.confirmBtn);
		confirmButton.setOnConfirmClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmSelection();
			}
		});

		dialog.setContentView(contentView);
		return dialog;
	}


	@Override
	public void onPause() {
		super.onPause();
		ApiClient.getInstance().cancelRequests(StationSelectDialog.class.getName());
	}

	@Override
	public void onResume() {
		super.onResume();
		// Resuming reloads, which fetches lines again only if the effective area changed or none
		// are held.
		this.reloadStations();
        AnalyticsTracker.getInstance().logScreenOpen(activity, "/search_condition/station/");
	}


    @Override
    public void onConditionsChanged() {
        this.fetchStationCount();
    }
}
