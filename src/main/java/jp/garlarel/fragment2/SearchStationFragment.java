/*
 * Lets the user pick areas for a rent search in a dialog while showing how many rents match.
 * onCreate keeps the Search from the arguments and makes a working copy with its station and
 * commute conditions cleared. The medium-area adapter edits the copy's area, and each change
 * requests the match count for the copy again. The confirm button writes the copy's area back into
 * the original before dismissing. refreshAreas runs on each resume and after the large-area picker
 * closes; it chooses the large-area code and either reuses the cached medium areas or fetches
 * them. Both network results arrive in onResult, keyed by request type and ignored once the
 * fragment is no longer ready.
 */
package jp.garlarel.fragment2;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;

import androidx.annotation.NonNull;

import jp.garlarel.adapter.MediumAreaAdapter;
import jp.garlarel.api.ApiEndpoints;
import jp.garlarel.api.ApiRequest;
import jp.garlarel.api.AppPreferences;
import jp.garlarel.api.AppUtils;
import jp.garlarel.data.Search;
import jp.garlarel.goodroom_android.R;
import jp.garlarel.model.MediumAreas;
import jp.garlarel.network.ApiClient;
import jp.garlarel.util.AnalyticsTracker;
import jp.garlarel.util.ApiResponseChecker;
import jp.garlarel.util.Logger;
import jp.garlarel.util.OnItemCheckedListener;
import jp.garlarel.view.ConditionsChangeListener;
import jp.garlarel.view.TitleHeader;
import jp.garlarel.widjet.ClickableListFooter;
import jp.garlarel.widjet.ConfirmButton;

import org.json.JSONObject;

/**
 * エリア選択画面
 */
public class SearchStationFragment extends BaseDialogFragment implements ApiClient.ApiCallback, OnItemCheckedListener, ConditionsChangeListener {
    // 選択中の条件
    private Search search;
    // 選択中の条件のコピー
    private Search searchCopy;

    // 中エリア一覧
    private MediumAreas mediumAreas;

    // 検索実行ボタン
    private ConfirmButton confirmButton;

    // ロード中
    private View loadingView;

    // エリアリスト
    private ExpandableListView areaListView;

    // エリア変更ボタン
    private ClickableListFooter areaFooter;

    // 中エリア一覧のアダプタ
    private MediumAreaAdapter areaAdapter;

    // 検索件数取得のリクエストタグ
    private final String countRequestTag = SearchStationFragment.class.getName() + "_count";

    // 取得した大エリアのコード
    private String largeAreaCd = "";

    /**
     * SearchStationFragment のインスタンスを作る
     *
     * @param search 選択済みの条件
     * @return 作成した SearchStationFragment
     */
    public static SearchStationFragment newInstance(Search search) {
        SearchStationFragment instance = new SearchStationFragment();

        Bundle args = new Bundle();
        args.putSerializable("SEARCH", search);
        instance.setArguments(args);

        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, search and searchCopy stay null and later calls throw, so instances
        // must come from newInstance.
        if (getArguments() != null) {
            search = (Search) getArguments().getSerializable("SEARCH");
            searchCopy = search.clone();
            searchCopy.getStation().deleteAll();
            searchCopy.getCommutes().deleteAll();
        }
    }

    @Override
    public @NonNull
    Dialog onCreateDialog(Bundle savedInstanceState) {
        // The base dialog has already requested no title, so the setContentView below is the first
        // content set on it.
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Inflated with no parent because the view becomes the dialog's content directly.
        // onCreateDialog runs before onResume, so the views and confirmButton assigned here exist
        // when refreshAreas first runs.
        View view = View.inflate(activity, R.layout.fragment_search_station, null);

        new TitleHeader(view, "エリア", getContext(), this);

        loadingView = view.findViewById(R.id.loadingView);
        areaListView = view.findViewById(R.id.expandableListView);
        areaFooter = new ClickableListFooter(getContext(), "地域を変更", "", "", R.drawable.next, View.VISIBLE);
        areaFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAreaPicker();
            }
        });
        // Added before any adapter is set, which older platform versions require for ListView
        // footers.
        areaListView.addFooterView(areaFooter);

        confirmButton = view.findViewById(R.id.confirmBtn);
        confirmButton.setOnConfirmClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applySelection();
            }
        });

        dialog.setContentView(view);
        return dialog;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels requests tagged with the class name, the tag fetchMediumAreas uses; count
        // requests carry countRequestTag instead. mediumAreas is set only on a successful result,
        // so a cancelled fetch leaves it null and the next onResume fetches again.
        ApiClient.getInstance().cancelRequests(SearchStationFragment.class.getName());
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshAreas();

        AnalyticsTracker.getInstance().logScreenOpen(activity, "/search_condition/area/");
    }

    /**
     * 呼び出し元に選択結果を連絡する
     */
    private void applySelection() {
        // Location conditions on the original are reset first, so afterwards its area comes from
        // the copy. If setArea throws a RuntimeException, the area is emptied instead.
        search.resetLocation();

        try {
            search.setArea(searchCopy.getArea());
        } catch (RuntimeException e) {
            search.getArea().deleteAll();
        }

        String key = "";
        // search_key becomes "area" when at least one area id is selected and "" otherwise; for
        // example, two ids give "area" and none gives "".
        if (search.getArea().getIds().size() > 0) {
            key = "area";
        }
        search.setSearch_key(key);

        // Dismissing reaches BaseDialogFragment.onDismiss, which calls any listener set on this
        // fragment.
        dismiss();
    }

    /**
     * 地域選択画面を開く
     */
    private void openAreaPicker() {
        // Captured before the picker opens so that the dismiss callback can tell whether the saved
        // large area changed.
        final String previousLargeAreaCd = AppPreferences.loadLargeArea().getLarge_area_cd();

        LargeAreaDialog areaDialog = LargeAreaDialog.newInstance();
        areaDialog.setDismissListener(new DismissListener() {
            @Override
            public void onDismiss() {
                // ダイアログが閉じた時点でこの Fragment が生きているかをチェックする
                if (!isReady()) {
                    return;
                }

                String selectedLargeAreaCd = AppPreferences.loadLargeArea().getLarge_area_cd();

                // TextUtils.equals accepts null codes, so two nulls count as unchanged.
                if (!TextUtils.equals(previousLargeAreaCd, selectedLargeAreaCd)) {
                    // エリアを変更した場合は選択内容を破棄
                    search.resetLocation();
                    // Both objects are reset, so selections made under the old large area are
                    // neither applied nor counted. Clearing both large-area codes keeps the
                    // previous code from being chosen in refreshAreas.
                    searchCopy.resetLocation();
                    search.setLargeAreaCd("");
                    searchCopy.setLargeAreaCd("");
                }

                // エリアの情報を更新
                refreshAreas();
            }
        });
        areaDialog.show(getFragmentManager(), SearchStationFragment.class.getName());

        // 少し時間をおいてエリアリストを非表示にする
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The list stays hidden until showMediumAreas makes it visible again. The
                // refreshAreas call in the dismiss callback does that at once when the areas are
                // cached, or once a fetch succeeds.
                areaListView.setVisibility(View.GONE);
            }
        }, 100);
    }

    /**
     * 検索件数を取得し、大エリアが変わっていなければ取得済みの中エリアを表示、
     * 変わっていれば中エリアを取得する
     */
    private void refreshAreas() {
        fetchSearchCount();

        String largeAreaCode = AppPreferences.loadLargeArea().getLarge_area_cd();
        if (AppUtils.isNotEmpty(search.getLargeAreaCd())) {
            // 検索条件に大エリアが指定されている場合はそれを使用
            largeAreaCode = search.getLargeAreaCd();
        }
        // mediumAreas is null until the fetch for the current code succeeds, so the first call, and
        // any call after a new code's fetch was cancelled or failed, fetches.
        if (largeAreaCd.equals(largeAreaCode) && this.mediumAreas != null) {
            showMediumAreas();
        } else {
            // For example, with largeAreaCd "A" and cached areas, code "A" redisplays them, while
            // code "B" stores "B", drops the cache and fetches.
            this.largeAreaCd = largeAreaCode;
            this.mediumAreas = null;
            fetchMediumAreas();
        }
    }

    /**
     * 中エリアの情報を取得
     */
    private void fetchMediumAreas() {
        // The loading view stays visible until onResult handles the medium-area response.
        loadingView.setVisibility(View.VISIBLE);

        String path = ApiEndpoints.areasPath(largeAreaCd);
        ApiClient.ApiRequest r = new ApiClient.ApiRequest(path, ApiRequest.MEDIUM_AREAS);
        r.setCallback(this);
        r.setTag(SearchStationFragment.class.getName());
        r.send();
    }

    /**
     * 検索件数を取得
     */
    private void fetchSearchCount() {
        confirmButton.updateCountText();

        ApiClient.getInstance().cancelRequest(countRequestTag);

        String path = ApiEndpoints.rentsPath("");
        // The count is always built from searchCopy, which lacks the original's station and
        // commute conditions.
        String queryPath = ApiEndpoints.searchQueryWithPaging(searchCopy, 0, 0);
        String url = path + queryPath;

        ApiClient.ApiRequest r = new ApiClient.ApiRequest(url, ApiRequest.SEARCH);
        r.setCallback(this);
        r.setTag(countRequestTag);
        r.send();
    }

    /**
     * 検索件数を表示
     *
     * @param count 検索件数
     */
    private void showFoundCount(int count) {
        // Guards calls that arrive before onCreateDialog has assigned the button.
        if (confirmButton == null) {
            return;
        }

        confirmButton.setCountText(count);
    }

    @Override
    public void onItemChecked(int position, boolean isExpanded) {
        // The adapters pass the group's expanded state: an expanded group collapses, a collapsed
        // one expands.
        if (isExpanded) {
            areaListView.collapseGroup(position);
        } else {
            areaListView.expandGroup(position);
        }
    }

    @Override
    public void onConditionsChanged() {
        // Registered on each new adapter in showMediumAreas; each call requests the count again
        // from searchCopy's current conditions.
        fetchSearchCount();
    }

    /**
     * 中エリアの情報を表示
     */
    public void showMediumAreas() {
        // The footer names the saved large area only when it is the one shown; when a
        // search-specific code differs from the saved one, the footer content is hidden.
        if (TextUtils.equals(largeAreaCd, AppPreferences.loadLargeAreaCode())) {
            // 保存済みの大エリアと同じであれば、その名称を表示
            String currentLargeAreaName = AppPreferences.loadLargeArea().getLarge_area_detail_name();
            areaFooter.setSubTitle(currentLargeAreaName);
            areaFooter.showContent();
        } else {
            areaFooter.hideContent();
        }

        // A fresh adapter is built on every call over searchCopy's area, so selections change only
        // the copy until applySelection. This fragment receives both the group toggles and the
        // condition changes.
        areaAdapter = new MediumAreaAdapter(mediumAreas, searchCopy.getArea(), this);
        areaAdapter.setConditionsChangeListener(this);
        areaListView.setAdapter(areaAdapter);

        areaListView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onResult(JSONObject response, ApiRequest requestType) {
        // Activity と紐づいていない状態であれば無視する
        if (!isReady()) {
            return;
        }

        switch (requestType) {
            case MEDIUM_AREAS:
                // 中エリア一覧の取得結果
                if (ApiResponseChecker.isSuccess(response)) {
                    // Caching the parsed areas here is what lets refreshAreas skip the next fetch
                    // for the same code.
                    this.mediumAreas = MediumAreas.Companion.fromJson(response.toString());
                    showMediumAreas();
                } else {
                    // エラー処理
                    AppUtils.showToast("取得に失敗しました");
                    // mediumAreas stays null, so the next refreshAreas tries the fetch again.
                    areaListView.setVisibility(View.GONE);
                    loadingView.setVisibility(View.GONE);
                }
                break;
            case SEARCH:
                // 検索結果件数
                try {
                    // A response without an integer "found" throws JSONException, which is logged,
                    // and no new count is set.
                    int count = response.getInt("found");
                    showFoundCount(count);
                } catch (Exception e) {
                    Logger.logThrowable(e);
                }
                break;
            default:
                break;
        }
    }
}
