/*
 * Shows the user's saved rentals in three sections: a paged list of vacant rooms, a grid preview
 * of full rooms, and a horizontal strip of recently viewed rooms. On each resume it reads favorite
 * and history ids from preferences and checks whether the user or the favorites have changed. If
 * so it reloads everything, from three API calls when logged in or by batch-loading the stored ids
 * otherwise; if not, it reorders the rents it already holds. Each full-room load ends in a
 * same-building-count request, and only that response redraws the full section. Toggling a heart
 * on the vacant or full list keeps the row and shifts a counter, so the section titles drop
 * un-favorited rooms.
 */
package jp.garlarel.fragment;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import jp.garlarel.MainApplication;
import jp.garlarel.adapter.MyRoomVacancyAdapter;
import jp.garlarel.adapter.RentDetailAdapter;
import jp.garlarel.api.ApiEndpoints;
import jp.garlarel.api.ApiRequest;
import jp.garlarel.api.AppPreferences;
import jp.garlarel.api.AppUtils;
import jp.garlarel.api.MainTab;
import jp.garlarel.api.Navigator;
import jp.garlarel.api.PageType;
import jp.garlarel.data.Fav;
import jp.garlarel.data.History;
import jp.garlarel.data.MyroomSort;
import jp.garlarel.data.Search;
import jp.garlarel.dialog.AlertDialogFragment;
import jp.garlarel.goodroom_android.R;
import jp.garlarel.model.Realestates;
import jp.garlarel.model.Rent;
import jp.garlarel.model.Rents;
import jp.garlarel.network.ApiClient;
import jp.garlarel.util.AnalyticsTracker;
import jp.garlarel.util.ListUtils;
import jp.garlarel.util.Logger;
import jp.garlarel.util.RentBatchLoader;
import jp.garlarel.util.ScreenUtils;
import jp.garlarel.view.NonScrollGridLayoutManager;
import jp.garlarel.view.RentActionListener;
import jp.garlarel.view.TitleHeader;
import jp.garlarel.widjet.ContentsMoreHeader;
import jp.garlarel.widjet.ProgressWrapper;

import org.json.JSONException;

public class MyroomFragment extends BaseFragment implements View.OnClickListener, AbsListView.OnScrollListener, ApiClient.ApiCallback, RentActionListener {
  /**
   * Empty until onResume reads the stored user; onResume compares it with the stored user to
   * detect a change, and while it is empty vacancy paging stays off.
   */
  private String userId = "";
  /**
   * Written by the dialog's item listener and read only when the positive button is pressed.
   */
  private int selectedSortIndex;
  /**
   * Scroll distance seen by the previous onScroll call; onScroll uses the difference to move the
   * sort menu.
   */
  private int scrollOffset;
  private View mapFab;
  protected android.view.View rootView;
  private android.view.ViewGroup headerMenu;
  private android.widget.TextView headerMessage;
  private android.widget.Space menuSpace;
  private android.widget.ListView listView;
  /**
   * The three saved states are captured in onPause and restored when the view is rebuilt in
   * onCreateView.
   */
  private Parcelable listState;
  private View loadingView;
  protected View toolbarView;
  protected MyroomSort sort = MyroomSort.REGISTRATION_DESC;
  /**
   * Order matters: it sets the order for the newest-registration sort and for the full-room list,
   * and rents whose ids are absent are dropped from both.
   */
  private ArrayList<String> favoriteIds = new ArrayList<String>();
  private MyRoomVacancyAdapter vacancyAdapter;
  private ArrayList<Rent> vacancyRents = new ArrayList<Rent>();
  /**
   * Total number of vacant favorites as reported by the server, or as counted locally when logged
   * out; it can exceed vacancyRents.size() while more pages remain.
   */
  private int vacancyCount;
  /**
   * Number of full-room cards shown in the preview: 3 on tablets and 4 otherwise. A longer full
   * list shows the see-more cell.
   */
  private int pageSize;
  private ContentsMoreHeader vacancyHeader;
  private boolean hasMore = false;
  private boolean loading = false;
  private ProgressWrapper progressWrapper;
  private View searchButton;
  private  RecyclerView fullRecyclerView;
  private GridLayoutManager fullLayoutManager;
  private Parcelable fullListState;
  private RentDetailAdapter fullAdapter;
  private ArrayList<Rent> fullRents = new ArrayList<Rent>();
  /**
   * Backing list for fullAdapter, refilled with the first pageSize entries of fullRents each time
   * the section is redrawn.
   */
  private ArrayList<Rent> fullPreviewRents = new ArrayList<Rent>();
  private View seeMoreCell;
  private View dividerMore;
  private int fullCount;
  private View fullFooter;
  private RecyclerView historyRecyclerView;
  private LinearLayoutManager historyLayoutManager;
  private RentDetailAdapter historyAdapter;
  private View historyFooter;
  private ArrayList<String> historyIds = new ArrayList<String>();
  private ArrayList<Rent> historyRents = new ArrayList<Rent>();
  /**
   * Counts rooms un-favorited since the last resume; checking a heart again decrements it. Titles
   * show the total minus this value.
   */
  private int likedVacancyCount;
  private int likedFullCount;
  private Parcelable historyListState;
  /**
   * Row heights keyed by adapter position, recorded whenever a row is the first visible one.
   */
  private Dictionary<Integer, Integer> heightCache = new Hashtable<>();

  /**
   * Estimates how far the list has scrolled by adding the hidden part of the first row to the
   * cached heights of all rows above it. Example: first visible position 2 with top -30 and cached
   * heights 100 and 80 gives 30 + 180 = 210. Rows never cached add 0.
   */
  private int getScrollOffset() {
    // ListView の最初の行が描画された高さ
    View first_view = this.listView.getChildAt(0);
    if (null == first_view) {
      return 0;
    }
    int height = -first_view.getTop();

    // 高さをハッシュテーブルに記録
    this.heightCache.put(this.listView.getFirstVisiblePosition(), first_view.getHeight());
    // １つ前までの高さを全部足し合わせる
    for (int i = 0; i < this.listView.getFirstVisiblePosition(); i++) {
      Integer h = this.heightCache.get(i);
      if (null != h) {
        height += h;
      }
    }

    return height;
  }

  /**
   * True once onResume has stored a non-empty user id.
   */
  private boolean hasUserId() {
    return !AppUtils.isEmpty(this.userId);
  }

  /**
   * Only the sort ordinal travels in the arguments; onCreate turns it back into a MyroomSort.
   */
  public static MyroomFragment newInstance(MyroomSort sort) {
    MyroomFragment fragment = new MyroomFragment();
    Bundle bundle = new Bundle();
    bundle.putInt("ARGS_MYROOM_SORT", sort.ordinal());
    fragment.setArguments(bundle);
    return fragment;
  }

  /**
   * Rebuilds fullRents in favoriteIds order and drops rents whose ids are no longer favorites.
   * Example: ids [b, a] and rents [a, b, c] give [b, a]. An id listed twice would add the same
   * rent twice.
   */
  private void filterFullRents() {
    ArrayList<Rent> rents = new ArrayList<Rent>();
    for (String id : this.favoriteIds) {
      for (Rent rent : this.fullRents) {
        if (rent.getRent_id().equals(id)) {
          rents.add(rent);
          break;
        }
      }
    }
    this.fullRents.clear();
    this.fullRents.addAll(rents);
  }

  /**
   * Reorders vacancyRents in place for the current sort; callers then call refreshVacancyList to
   * copy the result into the adapter.
   */
  private void sortVacancyRents() {
    // Newest-registration order is the order of favoriteIds, so this branch also drops rents that
    // are no longer favorites.
    if (sort == MyroomSort.REGISTRATION_DESC) {
      ArrayList<Rent> rents = new ArrayList<Rent>();
      for (String id : this.favoriteIds) {
        for (Rent rent : this.vacancyRents) {
          if (rent.getRent_id().equals(id)) {
            rents.add(rent);
            break;
          }
        }
      }
      this.vacancyRents.clear();
      this.vacancyRents.addAll(rents);
    }
    else if (sort == MyroomSort.DISTANCE_STATION_ASC) {
      ArrayList<Rent> rentsDist = new ArrayList<Rent>();
      ArrayList<Rent> rentsBus = new ArrayList<Rent>();
      for (Rent rent : this.vacancyRents) {
        if (rent.getStation_by().equals("バス")) {
          rentsBus.add(rent);
        } else {
          rentsDist.add(rent);
        }
      }
      Collections.sort(rentsDist,  sort.getMyroomComparator());
      Collections.sort(rentsBus,  sort.getMyroomComparator());

      this.vacancyRents.clear();
      this.vacancyRents.addAll(rentsDist);
      this.vacancyRents.addAll(rentsBus);
    }
    else {
      Collections.sort(this.vacancyRents,  sort.getMyroomComparator());
    }
  }

  private void filterHistoryRents() {
    ArrayList<Rent> rents = new ArrayList<Rent>();
    for (String id : this.historyIds) {
      for (Rent rent : this.historyRents) {
        if (rent.getRent_id().equals(id)) {
          rents.add(rent);
          break;
        }
      }
    }
    this.historyRents.clear();
    this.historyRents.addAll(rents);
  }

  /**
   * A count of zero or less dims the button and detaches its listener, so taps do nothing until
   * rooms exist.
   */
  private void setMapFabEnabled(int count) {
    if (null == mapFab) {
      return;
    }

    if (count > 0) {
      mapFab.setAlpha(1.0f);
      mapFab.setOnClickListener(this);
    } else {
      mapFab.setAlpha(0.5f);
      mapFab.setOnClickListener(null);
    }
  }

  /**
   * Always asks for the first page of full rooms, at offset 0.
   */
  public void requestFavoriteFull() {
    final String endpoint = ApiEndpoints.favoriteFullPath(userId, 0);
    this.activity.sendRequestWithTag(endpoint, null, this, ApiRequest.FAVORITE_FULL, getClass().getName());
  }

  /**
   * The offset is the number of vacant rents already held, so each call fetches the next page. The
   * loading flag blocks onScroll from sending a duplicate; onResult clears it on success, and so
   * does onPause.
   */
  public void requestFavoriteVacancy() {
    loading = true;

    String url = ApiEndpoints.favoriteVacancyPath(this.userId, this.vacancyRents.size(), this.sort.getParam());

    this.activity.sendRequestWithTag(url, null, this, ApiRequest.FAVORITE_VACANCY, getClass().getName());
  }

  /**
   * History is scoped to the large area saved in preferences.
   */
  public void requestHistory() {
    String endpoint = ApiEndpoints.historyPath(this.userId, AppPreferences.loadLargeArea().getLarge_area_cd());

    this.activity.sendRequestWithTag(endpoint, null, this, ApiRequest.HISTORY, getClass().getName());
  }

  /**
   * The three responses can arrive in any order; onResult handles each one independently.
   */
  public void requestAll() {
    requestFavoriteVacancy();
    requestFavoriteFull();
    requestHistory();
  }

  /**
   * Logged-out path: builds the lists from the ids in preferences instead of the API. Totals are
   * counted here one rent at a time rather than taken from a server count.
   */
  public void loadLists() {
    this.loading = true;

    new RentBatchLoader(this.favoriteIds, this.activity, new RentBatchLoader.RentsCallback() {
      @Override
      public void onRentsLoaded(@NonNull ArrayList<Rent> rents) {
        if (isActive() == false) {
          return;
        }

        ArrayList<String> ids = new ArrayList<String>();

        // Rents are split by their full flag. Only the full ones need a same-building count, and
        // that response is what finally draws the full section.
        for (Rent rent : rents) {
          if (rent.getIs_full() == true) {
            fullRents.add(rent);
            ids.add(rent.getRent_id());
            fullCount++;
          }
          else {
            vacancyRents.add(rent);
            vacancyCount++;
          }
        }

        // Without this sort the batch order would stand and ignore the chosen sort.
        sortVacancyRents();
        refreshVacancyList();
        if (ids.isEmpty() == false) {
          final String endpoint = ApiEndpoints.sameBuildingCountPath(ids);
          activity.sendRequest(endpoint, null, MyroomFragment.this, ApiRequest.SAME_BUILDING_COUNT);
        }
      }
    });


    // History is fetched separately and reordered to match historyIds, since the loader's result
    // order may differ.
    new RentBatchLoader(this.historyIds, this.activity, new RentBatchLoader.RentsCallback() {
      @Override
      public void onRentsLoaded(@NonNull ArrayList<Rent> rents) {
        if (isActive() == false) {
          return;
        }

        historyRents.addAll(rents);
        filterHistoryRents();
        updateHistorySection();
      }
    });

  }

  public void openSeeMore() {
    Navigator.showFragment(getFragmentManager(), MyroomFullFragment.newInstance());
  }

  public void openMap() {
   Navigator.showFragment(getFragmentManager(), MyroomMapFragment.newInstance(this.sort));
  }

  public void openSearch() {
    // A NullPointerException from the tab switch is logged, not thrown.
    try {
      this.activity.selectTab(MainTab.SEARCH);
    } catch (NullPointerException e) {
      Logger.logThrowable(e);
    }
  }

  /**
   * Reports a change if any loaded rent is no longer a favorite, or if any favorite id has no
   * loaded rent. Each match removes one rent from a working copy, so two equal ids need two rents.
   * Example: ids [a, b] with rents [a] returns true at b.
   */
  public boolean isFavoriteListChanged() {
    for (Rent rent : vacancyRents) {
      if (favoriteIds.contains(rent.getRent_id()) == false) {
        return true;
      }
    }

    for (Rent rent : fullRents) {
      if (favoriteIds.contains(rent.getRent_id()) == false) {
        return true;
      }
    }

    List<Rent> rents = new ArrayList<Rent>();
    rents.addAll(vacancyRents);
    rents.addAll(fullRents);

    for (String id : favoriteIds) {
      boolean isExist = false;

      for (Rent rent : rents) {
        if (rent.getRent_id().equals(id) == true) {
          // The loop breaks right after the removal, so iteration never continues over the changed
          // list.
          rents.remove(rent);
          isExist = true;
          break;
        }
      }

      if (isExist == false) {
        return true;
      }
    }
    return false;
  }

  /**
   * Clears every list and counter before reloading. Logged-in users also clear the ids because the
   * API responses refill them; logged-out users keep the ids from preferences, since loadLists
   * reads them.
   */
  public void resetAndLoad() {
    this.loadingView.setVisibility(View.VISIBLE);
    this.fullFooter.findViewById(R.id.wrapper).setVisibility(View.GONE);
    this.historyFooter.findViewById(R.id.wrapper).setVisibility(View.GONE);

    this.vacancyRents.clear();
    this.fullRents.clear();
    this.historyRents.clear();
    this.vacancyCount = 0;
    this.fullCount = 0;
    this.likedVacancyCount = 0;
    this.likedFullCount = 0;

    if (MainApplication.isLoggedIn() == true) {
      this.favoriteIds.clear();
      this.historyIds.clear();
      requestAll();
    } else {
      loadLists();
    }
  }

  /**
   * Handles the tagged and untagged API responses by request type. Only a body whose "result" is
   * "success" is parsed, into Rents; the same-building branch parses it again as Realestates.
   */
  @Override
  public void onResult(final org.json.JSONObject jsonObject, final ApiRequest request) {
    if (isActive() == false) {
      return;
    }

    boolean isHandled = false;

    try {
      if (jsonObject != null && jsonObject.get("result").equals("success")) {
        com.google.gson.Gson helper = new com.google.gson.Gson();
        Rents rents = helper.fromJson(jsonObject.toString(), Rents.class);

        switch (request) {
          case FAVORITE_VACANCY:
            // An empty list means this is the first page. Its ids go in front of any ids a
            // full-room response already added, and later pages are appended.
            if (this.vacancyRents.isEmpty()) {
              this.vacancyRents.addAll(0, rents.getRents());
              this.favoriteIds.addAll(0, rents.getIds());
            } else {
              this.vacancyRents.addAll(rents.getRents());
              this.favoriteIds.addAll(rents.getIds());
            }

            // Example: found 25 with 20 rents held gives true, so the progress footer stays and
            // onScroll may request more.
            this.hasMore = rents.getFound() > this.vacancyRents.size();

            AppPreferences.saveFav(new Fav(this.favoriteIds));

            // The server total, which can exceed the number of rows loaded so far.
            this.vacancyCount = rents.getFound();
            loading = false;

            sortVacancyRents();
            refreshVacancyList();

            break;
          case FAVORITE_FULL:
            this.fullRents.addAll(rents.getRents());

            // Only new ids are added, so an id already present from the vacancy response is not
            // duplicated.
            for (String id : rents.getIds()) {
               if (this.favoriteIds.contains(id) == false) {
                 this.favoriteIds.add(id);
               }
            }

            AppPreferences.saveFav(new Fav(this.favoriteIds));

            this.fullCount = rents.getFound();

            // The full section is redrawn only when this count response arrives, or fails.
            final String endpoint = ApiEndpoints.sameBuildingCountPath(rents.getIds());
            this.activity.sendRequest(endpoint, null, this, ApiRequest.SAME_BUILDING_COUNT);
            break;
          case HISTORY:
            this.historyRents.addAll(rents.getRents());
            this.historyIds.addAll(rents.getIds());

            AppPreferences.saveHistory(new History(this.historyIds));

            filterHistoryRents();
            updateHistorySection();

            break;
          case SAME_BUILDING_COUNT:
            Realestates realestates = helper.fromJson(jsonObject.toString(), Realestates.class);

            // Counts are matched back to the full rents by id; then filterFullRents puts the list
            // in favorites order before drawing.
            for (Rent rent : realestates.getRealestates()) {
              for (Rent fullRent : this.fullRents) {
                if (rent.getId().equals(fullRent.getRent_id())) {
                  fullRent.setSame_building_count(rent.getSame_building_count());
                  break;
                }
              }
            }

            filterFullRents();
            updateFullSection();

            break;
        }
        isHandled = true;
      }
    }  catch (JSONException e) {
      Logger.logException(e);
    }

    // A failed same-building request still redraws the full section from the rents already held,
    // so the section is not left undrawn.
    if (isHandled == false) {
      if (request == ApiRequest.SAME_BUILDING_COUNT) {
        updateFullSection();
      }
    }
  }

  /**
   * Brings history in line with historyIds: drops rents that are no longer listed, batch-loads ids
   * that have no rent yet, and then reorders to id order before redrawing.
   */
  public void reconcileHistory() {
    Iterator<Rent> iterator = this.historyRents.iterator();

    while (iterator.hasNext()) {
      Rent rent = iterator.next();
      if (this.historyIds.contains(rent.getRent_id()) == false) {
        iterator.remove();
      }
    }
    this.historyAdapter.notifyDataSetChanged();

    ArrayList<String> newIds = new ArrayList<String>();

    for (String id : this.historyIds) {
      boolean isExist = false;
      for (Rent rent : this.historyRents) {
        if (rent.getRent_id().equals(id) == true) {
          isExist = true;
          break;
        }
      }
      if (isExist == false) {
        newIds.add(id);
      }
    }
    if (newIds.size() > 0) {
      new RentBatchLoader(newIds, this.activity, new RentBatchLoader.RentsCallback() {
        @Override
        public void onRentsLoaded(@NonNull ArrayList<Rent> rents) {
          if (isActive() == false) {
            return;
          }
          historyRents.addAll(rents);
          filterHistoryRents();
          updateHistorySection();
        }
      });
    } else {
      filterHistoryRents();
      updateHistorySection();
    }
  }

  /**
   * The label carries the rent id and its same-building count.
   */
  protected void logSameBuildingTap(final Rent rent) {
    AnalyticsTracker tracker = AnalyticsTracker.getInstance();
    String nonFbLabel = "rent_id=" + rent.getRent_id() + "&same_building_count=" + rent.getSame_building_count();
    tracker.logEvent("search_same_building_list", "tapped", nonFbLabel);
  }

  protected void findToolbar() {
    this.toolbarView = this.rootView.findViewById(R.id.topToolbar);
  }

  /**
   * The activity first saves the change; if that fails the button is set back and nothing else
   * changes. On the vacant or full list, rows stay and only the counters and titles move. From
   * history, the matching full or vacant list is updated and may gain the room.
   */
  @Override
  public void onFavoriteToggled(final Rent rent, final android.widget.ToggleButton button, final PageType pageType) {
    boolean isChecked = button.isChecked();

    if (this.activity.updateFavorite(rent, isChecked, pageType) == false) {
      button.setChecked(!isChecked);
      return;
    }
    rent.setLiked(isChecked);
    switch (pageType) {
      case MYROOM_VACANCY:
        // The same room may also appear in history, so its card is redrawn there to show the new
        // heart state.
        for (Rent item : this.historyRents) {
          if (rent.getRent_id().equals(item.getRent_id())) {
            this.historyAdapter.notifyItemChanged(this.historyRents.indexOf(item));
            break;
          }
        }

        // Example: vacancyCount 10 with two hearts cleared gives likedVacancyCount 2 and the title
        // "空室のお部屋8件". Checking one again restores 9.
        if (isChecked) {
          this.likedVacancyCount--;
        } else {
          this.likedVacancyCount++;
        }
        this.vacancyHeader.setTitle("空室のお部屋" + (this.vacancyCount - this.likedVacancyCount) + "件");
        setMapFabEnabled(this.vacancyCount - this.likedVacancyCount);
        break;
      case MYROOM_FULL:
        for (Rent item : this.historyRents) {
          if (rent.getRent_id().equals(item.getRent_id())) {
            this.historyAdapter.notifyItemChanged(this.historyRents.indexOf(item));
            break;
          }
        }
        if (isChecked) {
          this.likedFullCount--;
        } else {
          this.likedFullCount++;
        }
        ContentsMoreHeader fullHeader = this.fullFooter.findViewById(R.id.contentsHeader);
        fullHeader.setTitle("満室のお部屋" + (this.fullCount - this.likedFullCount) + "件");
        break;
      case MYROOM_HISTORY:
        if (rent.getIs_full()) {
          boolean isFound = false;
          for (Rent item : this.fullRents) {
            if (rent.getRent_id().equals(item.getRent_id())) {
              int index = this.fullRents.indexOf(item);
              // Only the first pageSize full rents are in the preview adapter, so only those
              // positions can be redrawn.
              if (index < this.pageSize) {
                this.fullAdapter.notifyItemChanged(index);
              }
              isFound = true;
              break;
            }
          }
          // 満室一覧にない物件がお気に入りされたら先頭に追加し、同じ建物の件数を取得する
          if (isFound == false && isChecked == true) {
            this.fullRents.add(0, rent);
            Rents rents = new Rents(ListUtils.subListSafe(this.fullRents, 0, this.pageSize));
            this.fullPreviewRents.clear();
            this.fullPreviewRents.addAll(rents.getRents());
            this.fullAdapter.notifyDataSetChanged();
            // Fetches the count for just this rent through a separate callback, not through
            // onResult.
            final String endpoint = ApiEndpoints.sameBuildingCountPath(new ArrayList<String>() {{
              add(rent.getRent_id());
            }});
            this.activity.sendRequest(endpoint, null, new ApiClient.ApiCallback() {
              @Override
              public void onResult(final org.json.JSONObject jsonObject, final jp.garlarel.api.ApiRequest request) {
                if (MyroomFragment.this.isActive() == false) {
                  return;
                }
                try {
                  com.google.gson.Gson helper = new com.google.gson.Gson();
                  Realestates realestates = helper.fromJson(jsonObject.toString(), Realestates.class);
                  // Only the first returned entry is read, and it is applied only if its id
                  // matches this rent.
                  Rent counted = realestates.getRealestates().get(0);
                  if (counted.getId().equals(rent.getRent_id())) {
                    rent.setSame_building_count(counted.getSame_building_count());
                  }
                  updateFullSection();
                } catch (RuntimeException e) {
                  Logger.logException(e);
                }
              }
            }, ApiRequest.SAME_BUILDING_COUNT);
          }
          if (isChecked) {
            if (isFound == false) {
              fullCount++;
              // One item after the insert means the section was hidden before, so its wrapper is
              // made visible.
              if (this.fullAdapter.getItemCount() == 1) {
                View fullWrapper = this.fullFooter.findViewById(R.id.wrapper);
                fullWrapper.setVisibility(View.VISIBLE);
              }
            } else {
              this.likedFullCount--;
            }
          } else {
            // A history room that was never in the full list changes fullCount itself instead of
            // the liked counter.
            if (isFound == false) {
              fullCount--;
            } else {
              this.likedFullCount++;
            }
          }
          ContentsMoreHeader fullheader = this.fullFooter.findViewById(R.id.contentsHeader);
          fullheader.setTitle("満室のお部屋" + (this.fullCount - this.likedFullCount) + "件");
        }
        else {
          boolean isFound = false;
          for (Rent item : this.vacancyRents) {
            if (rent.getRent_id().equals(item.getRent_id())) {
              isFound = true;
              this.vacancyAdapter.notifyDataSetChanged();
              break;
            }
          }

          if (isFound == false && isChecked == true) {
            // The new rent goes to the front, which is already correct for the newest-registration
            // sort. For other sorts the list is re-sorted and the rent's new index is used for the
            // adapter insert.
            this.vacancyRents.add(0, rent);
            if (this.sort != MyroomSort.REGISTRATION_DESC) {
              sortVacancyRents();
            }
            int index = this.vacancyRents.indexOf(rent);
            this.vacancyAdapter.insert(rent, index);

            this.vacancyAdapter.notifyDataSetChanged();

          }
          if (isChecked) {
            if (isFound == false) {
              this.vacancyCount++;
              // The first vacant room switches the header from its empty-state text to the sort
              // menu, as refreshVacancyList does.
              if (this.vacancyAdapter.getCount() == 1) {
                this.menuSpace.setVisibility(View.VISIBLE);
                this.headerMenu.setVisibility(View.VISIBLE);
                this.headerMessage.setText("人気のお部屋はすぐに満室になってしまいます。\n気になったお部屋はお問い合わせしてみましょう。");
                this.searchButton.setVisibility(View.GONE);
              }
            } else {
              this.likedVacancyCount--;
            }
          }
          else {
            if (isFound == false) {
              this.vacancyCount--;
            } else {
              this.likedVacancyCount++;
            }
          }

          this.vacancyHeader.setTitle("空室のお部屋" + (this.vacancyCount - this.likedVacancyCount) + "件");
          setMapFabEnabled(this.vacancyCount - this.likedVacancyCount);
        }
        break;
    }
  }

  @Override
  public void showDetail(Rent rent, PageType pageType) {
    Navigator.showRentDetailFragment(getFragmentManager(), rent.getRent_id(), rent.getTitle_by_gr(), false, pageType);
  }

  /**
   * Redraws the full-room footer from fullRents. Example with pageSize 4: no rents hides the
   * section, 5 rents shows four cards plus see-more, and 3 rents shows them without see-more.
   */
  public void updateFullSection() {
    ContentsMoreHeader fullheader = this.fullFooter.findViewById(R.id.contentsHeader);
    fullheader.setTitle("満室のお部屋" + this.fullCount + "件");

    if (this.fullRents.isEmpty()) {
      this.fullFooter.findViewById(R.id.wrapper).setVisibility(View.GONE);
    } else if (this.fullRents.size() > this.pageSize) {
      this.fullFooter.findViewById(R.id.wrapper).setVisibility(View.VISIBLE);
      seeMoreCell.setVisibility(View.VISIBLE);
      this.dividerMore.setVisibility(View.VISIBLE);
    } else {
      this.fullFooter.findViewById(R.id.wrapper).setVisibility(View.VISIBLE);
      this.seeMoreCell.setVisibility(View.GONE);
      this.dividerMore.setVisibility(View.GONE);
    }

    // subListSafe caps the preview at pageSize even when the list is shorter.
    Rents rents = new Rents(ListUtils.subListSafe(this.fullRents, 0, this.pageSize));
    this.fullPreviewRents.clear();
    this.fullPreviewRents.addAll(rents.getRents());

    this.fullAdapter.notifyDataSetChanged();
  }

  /**
   * Does nothing until the view and adapter exist. Otherwise it copies vacancyRents into the
   * adapter and switches the header between the sort-menu state and the empty state.
   */
  public void refreshVacancyList() {
    if (this.listView != null && this.vacancyAdapter != null) {
      this.vacancyAdapter.clear();

      for (Rent rent : this.vacancyRents) {
        this.vacancyAdapter.add(rent);
      }
      this.vacancyAdapter.notifyDataSetChanged();
      this.vacancyHeader.setTitle("空室のお部屋" + this.vacancyCount + "件");
      if (vacancyAdapter.getCount() > 0) {
        this.menuSpace.setVisibility(View.VISIBLE);
        this.headerMenu.setVisibility(View.VISIBLE);
        this.headerMessage.setText("人気のお部屋はすぐに満室になってしまいます。\n気になったお部屋はお問い合わせしてみましょう。");
        this.searchButton.setVisibility(View.GONE);
      } else {
        this.menuSpace.setVisibility(View.GONE);
        this.headerMenu.setVisibility(View.GONE);
        this.headerMessage.setText("ハートをタップして気になるお部屋を保存しましょう。\nお気に入りが増えると「あなたにおすすめ」の精度も上がります。");
        this.searchButton.setVisibility(View.VISIBLE);
      }
      setMapFabEnabled(vacancyCount);

      // The progress footer stays only while more pages exist and a user id is set, since paging
      // needs both.
      if (this.hasMore == true && hasUserId() == true) {
        this.progressWrapper.show();
      } else {
        this.progressWrapper.hide();
      }
      this.loadingView.setVisibility(View.GONE);
    }
  }

  @Override
  public void onClick(View view) {
    if (view.getId() == R.id.mapFab) {
      openMap();
    }
  }

  /**
   * An ordinal outside MyroomSort's range throws and is logged, and the default
   * newest-registration sort is kept.
   */
  @Override
  public void onCreate(final android.os.Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (this.getArguments() != null) {
      try {
        int val = this.getArguments().getInt("ARGS_MYROOM_SORT");
        this.sort = MyroomSort.values()[val];
      }
      catch (RuntimeException e) {
        Logger.logException(e);
      }
    }
  }

  /**
   * Builds one ListView that holds the vacant rows. The sort header is its header view; the
   * progress footer, the full-room grid and the history strip are its footers.
   */
  @Override
  public android.view.View onCreateView(final android.view.LayoutInflater inflater, final android.view.ViewGroup container, final android.os.Bundle savedInstanceState) {
    this.rootView = inflater.inflate(R.layout.fragment_myroom, container, false);

    this.findToolbar();
    this.toolbarView.setVisibility(View.VISIBLE);
    new TitleHeader(this.toolbarView, "お気に入り", getContext(), this);

    this.loadingView = this.rootView.findViewById(R.id.loadingAll);

    this.headerMenu = this.rootView.findViewById(R.id.myroom_header_menu);
    TextView sortTextView = headerMenu.findViewById(R.id.sortText);
    sortTextView.setText(this.sort.getLabel());
    // The dialog preselects the current sort, but only the positive button applies the chosen
    // index.
    this.headerMenu.findViewById(R.id.sortMenu).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder();
        builder.setItems(MyroomSort.Companion.getLabels(), MyroomFragment.this.sort.ordinal(), new android.content.DialogInterface.OnClickListener() {
          @Override
          public void onClick(final android.content.DialogInterface dialog, final int which) {
            selectedSortIndex = which;
          }
        });
        builder.setPositiveButton("並べ替え", new android.content.DialogInterface.OnClickListener() {
          @Override
          public void onClick(android.content.DialogInterface dialog, int which) {
            if (isActive() == false) {
              return;
            }
            // A new sort opens a fresh instance with that sort, so this instance's lists are never
            // re-sorted here.
            sort = MyroomSort.values()[selectedSortIndex];
            AnalyticsTracker tracker = AnalyticsTracker.getInstance();
            String nonFbLabel = "sort=" + sort.getParam();
            tracker.logEvent("myroom_sort", "changed", nonFbLabel);
            Navigator.showFragment(getFragmentManager(), newInstance(sort));
          }
        });
        builder.setNegativeButton("キャンセル", null);
        builder.setCancelable(false);
        builder.show(getFragmentManager());
      }
    });

    this.mapFab = this.rootView.findViewById(R.id.mapFab);
    this.mapFab.setOnClickListener(this);

    this.listView = this.rootView.findViewById(R.id.listView);
    View menu = inflater.inflate(R.layout.myroom_fav_vacancy_header, null);
    menuSpace = ((android.widget.Space)menu.findViewById(R.id.menuMargin));
    this.vacancyHeader = menu.findViewById(R.id.contentsHeader);
    this.headerMessage = ((android.widget.TextView) menu.findViewById(R.id.textView));
    this.searchButton = menu.findViewById(R.id.button);
    this.searchButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            MyroomFragment.this.openSearch();
          }
        }
    );
    View rootView = menu.getRootView();
    // ヘッダーのタップがリストの項目に伝わらないようにする
    rootView.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {

          }
        });

    this.progressWrapper = new ProgressWrapper(getContext());

    this.fullFooter = inflater.inflate(R.layout.myroom_favfull_footer, null);
    this.historyFooter = inflater.inflate(R.layout.myroom_history_footer, null);

    this.vacancyAdapter = new MyRoomVacancyAdapter(this, getContext(), this.vacancyRents);

    this.listView.addHeaderView(menu);
    this.listView.addFooterView(progressWrapper);
    this.listView.addFooterView(this.fullFooter);
    this.listView.addFooterView(this.historyFooter);
    this.listView.setAdapter(this.vacancyAdapter);
    this.listView.setOnScrollListener(this);
    // Example on a 1080-wide phone: 2 columns and a page size of 4, with itemWidth (1080 - 3 * 16)
    // / 2 = 516.
    final boolean isTablet = ScreenUtils.isTablet(this.activity);
    final int columnCount = isTablet ? 3 : 2;
    this.pageSize = isTablet ? 3 : 4;
    int itemWidth = (ScreenUtils.getScreenSize(activity).x - ((columnCount + 1) * 16)) / columnCount;
    this.fullRecyclerView = this.fullFooter.findViewById(R.id.recyclerView);
    this.fullLayoutManager = new NonScrollGridLayoutManager(this.activity, 2);
    this.fullLayoutManager = new NonScrollGridLayoutManager(this.activity, columnCount);
    this.fullAdapter = new RentDetailAdapter(this.fullPreviewRents, this, PageType.MYROOM_FULL);
    this.fullAdapter.setItemWidth(itemWidth);
    // The span lookup takes the same column count as the layout manager, so cards and any
    // full-width rows line up.
    GridLayoutManager.SpanSizeLookup spanLookup = new RentDetailAdapter.RentSpanSizeLookup(columnCount, this.fullAdapter);
    this.fullLayoutManager.setSpanSizeLookup(spanLookup);
    this.fullRecyclerView.setLayoutManager(this.fullLayoutManager);
    this.fullRecyclerView.setAdapter(this.fullAdapter);

    this.seeMoreCell = this.rootView.findViewById(R.id.seeMoreCell);
    this.seeMoreCell.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        openSeeMore();
      }
    });
    this.dividerMore = this.rootView.findViewById(R.id.dividerMore);

    this.historyRecyclerView = this.historyFooter.findViewById(R.id.recyclerView);
    this.historyRecyclerView.setHasFixedSize(true);
    this.historyLayoutManager = new LinearLayoutManager(this.activity, LinearLayoutManager.HORIZONTAL, false);
    this.historyRecyclerView.setLayoutManager(this.historyLayoutManager);
    this.historyAdapter = new RentDetailAdapter(this.historyRents, this, PageType.MYROOM_HISTORY);
    this.historyRecyclerView.setAdapter(this.historyAdapter);

    // States saved in onPause put the three lists back where they were when returning to this
    // screen.
    if (this.listState != null) {
      this.listView.onRestoreInstanceState(this.listState);
    }
    if (this.fullListState != null) {
      this.fullLayoutManager.onRestoreInstanceState(this.fullListState);
    }
    if (this.historyListState != null) {
      this.historyLayoutManager.onRestoreInstanceState(this.historyListState);
    }
    return this.rootView;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
  }

  /**
   * Saves the scroll states and cancels requests tagged with this class name. Clearing loading
   * lets paging resume after the next reload.
   */
  @Override
  public void onPause() {
    this.listState = this.listView.onSaveInstanceState();
    this.fullListState = this.fullLayoutManager.onSaveInstanceState();
    this.historyListState = this.historyLayoutManager.onSaveInstanceState();
    ApiClient.getInstance().cancelRequests(getClass().getName());
    this.loading = false;

    super.onPause();
  }

  /**
   * The top margin is reset because onScroll may have shifted the sort menu up to 44dp. Ids are
   * then reread, and the screen either reloads fully or reuses the rents it holds.
   */
  @Override
  public void onResume() {
    super.onResume();
    android.view.ViewGroup.MarginLayoutParams params = (android.view.ViewGroup.MarginLayoutParams) this.headerMenu.getLayoutParams();
    params.setMargins(0, 0, 0, 0);
    this.headerMenu.setLayoutParams(params);

    MainApplication.getInstance().setMyroomUpdated(false);
    this.activity.updateNavigation();

    this.loadFavoriteIds();

    String dataUserId = AppPreferences.loadUser().getUser_id();
    boolean userChanged = !this.userId.equals(dataUserId);
    this.userId = dataUserId;

    this.likedVacancyCount = 0;
    this.likedFullCount = 0;

    // A full reload happens when the user changed, when either list is empty, or when the stored
    // favorites no longer match the loaded rents.
    if (userChanged || this.vacancyAdapter.getCount() < 1 || this.fullAdapter.getItemCount() < 1 || isFavoriteListChanged()) {
      this.resetAndLoad();
    } else {
      // Favorites are unchanged, so the cached rents are only reordered and redrawn, and history
      // is reconciled with the stored ids.
      this.filterFullRents();
      this.updateFullSection();
      this.sortVacancyRents();
      this.refreshVacancyList();

      this.reconcileHistory();
    }
    AnalyticsTracker.getInstance().logEvent("open_mylist", "", "");
    AnalyticsTracker.getInstance().logScreenOpen(this.activity, "/mylist/full");
  }

  /**
   * Called when the scroll state changes.
   */
  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState) {
  }

  /**
   * Moves the sort menu with the list and loads the next page of vacancies
   * when the progress footer becomes visible.
   */
  @Override
  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    // The sort menu slides up as the list scrolls down and back as it scrolls up, kept between
    // -44dp and 0. Example: scrollOffset 100, scroll 130 and margin -10 give -40. Past the header
    // and all vacant rows it stays fully hidden.
    try {
      int vacancyCount = this.vacancyAdapter.getCount();

      int scroll = getScrollOffset();

      android.view.ViewGroup.MarginLayoutParams params = (android.view.ViewGroup.MarginLayoutParams) this.headerMenu.getLayoutParams();
      int menuY = params.topMargin;
      int changed;

      // The +1 accounts for the header view at position 0.
      if (firstVisibleItem >= vacancyCount + 1){
        changed =  ScreenUtils.dpToPx(view.getContext(), -44);
      } else {
        changed = scrollOffset - scroll + menuY;
        scrollOffset = scroll;
        if (changed > 0) {
          changed = 0;
        } else if (changed < ScreenUtils.dpToPx(view.getContext(), -44)) {
          changed = ScreenUtils.dpToPx(view.getContext(), -44);
        }
      }

      params.setMargins(0, changed, 0, 0);
      headerMenu.setLayoutParams(params);
    } catch (NullPointerException e) {
    }

    // The next page is requested only when no load is running, a user id is set, more pages exist
    // and the progress footer is among the ListView's drawn children.
    if (this.loading) {
      return;
    }
    if (AppUtils.isEmpty(this.userId)) {
      this.progressWrapper.hide();
      return;
    }
    // indexOfChild returns -1 when the footer is not currently drawn.
    int idx = this.listView.indexOfChild(this.progressWrapper);

    if (this.hasMore == true && idx > 0) {
      this.progressWrapper.show();
      requestFavoriteVacancy();
    }
  }

  /**
   * The image pager always starts at the first photo.
   */
  @Override
  public void showPhotos(Rent rent) {
    rent.setCurrentImagePage(0);
    Navigator.showFragment(getFragmentManager(), ExtendedImageFragment.newInstance(rent, PageType.MYROOM_VACANCY));
  }

  /**
   * The wrapper is hidden when no history rents remain, so an empty strip is never shown.
   */
  public void updateHistorySection() {
    this.historyAdapter.notifyDataSetChanged();

    if (this.historyRents.size() > 0) {
      this.historyFooter.findViewById(R.id.wrapper).setVisibility(View.VISIBLE);
    }  else {
      this.historyFooter.findViewById(R.id.wrapper).setVisibility(View.GONE);
    }
  }

  /**
   * Replaces both id lists with the ones stored in preferences, keeping their stored order.
   */
  public void loadFavoriteIds() {
    this.favoriteIds.clear();
    this.historyIds.clear();

    this.favoriteIds.addAll (AppPreferences.loadFav().getIds());
    this.historyIds.addAll (AppPreferences.loadHistory().getIds());
  }

  /**
   * Opens a category search for rooms in the same building as this rent, then logs the tap.
   */
  @Override
  public void onMapClicked(Rent rent) {
    Search search = new Search();
    search.setCategory_query("same_building=" + rent.getRent_id());
    search.setSearch_key("category");
    SearchResultFragment2 fragment = SearchResultFragment2.newInstance(search);
    Navigator.showFragment(getFragmentManager(), fragment);

    this.logSameBuildingTap(rent);
  }
}
