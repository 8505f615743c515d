/*
 * Static helpers that move the user between screens: dialing, opening external links, swapping
 * fragments into R.id.content_frame with a back-stack entry, starting MessageActivity and
 * launching WebActivity. Search screens are opened by giving the activity a fresh Search, applying
 * a sort and condition to it, then showing the result fragment. The web entry points funnel into
 * startWebPage, except startWebActivity, which builds the same extras for any Activity; both send
 * the token saved in AppPreferences and start WebActivity for a result with request code 1.
 */
package jp.garlarel.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import hotchemi.android.rate.AppRate;

import java.io.Serializable;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import jp.garlarel.activity.GoodroomActivity;
import jp.garlarel.activity.MessageActivity;
import jp.garlarel.activity.WebActivity;
import jp.garlarel.data.Search;
import jp.garlarel.data.SearchSort;
import jp.garlarel.data.StronglyDesiredCondition;
import jp.garlarel.fragment.ExtendedImageFragment;
import jp.garlarel.fragment.RentDetailFragment;
import jp.garlarel.fragment.SearchResultFragment2;
import jp.garlarel.goodroom_android.R;
import jp.garlarel.model.Rent;
import jp.garlarel.util.AnalyticsTracker;

public class Navigator {
	public static void dial(Context activity, String tel) {
		// An empty number is ignored; ACTION_DIAL only fills in the dialer and places no call, so
		// no call permission is needed.
		if (AppUtils.isEmpty(tel)) {
			return;
		}
		Uri uri = Uri.parse("tel:" + tel);
		Intent intent = new Intent(Intent.ACTION_DIAL, uri);
		activity.startActivity(intent);
	}
	
	public static void openWebPageWithKey(GoodroomActivity activity, String path, String title, final String key) {
		String url = ApiEndpoints.journalPath(path);
		// Any title that AppUtils does not report as non-empty falls back to the default column
		// heading.
		if(!AppUtils.isNotEmpty(title)) {
			title = "暮らしのコラム";
		}
		// Anonymous HashMap subclass whose initializer puts the caller's key under
		// WebActivity.JOURNAL_FROM_EXTRA_KEY.
		HashMap<String, String > params = new HashMap<String, String>() {{
			put(WebActivity.JOURNAL_FROM_EXTRA_KEY, key);
		}};
		// The page opens only when ApiEndpoints.journalPath gives a non-empty URL.
		if (!AppUtils.isEmpty(url)) {
			startWebPage(activity, url, title, "get", "", params);
		}
	}
	
	public static void showRentDetailFragment(FragmentManager manager, String rentId, String title, boolean fromRecommend, PageType from) {
		// A null manager is ignored. The new fragment replaces whatever is in content_frame, and
		// the back-stack entry lets Back return to the previous screen.
		if(manager == null) return;
		RentDetailFragment rentDetailFragment = RentDetailFragment.newInstance(rentId, title, fromRecommend, from);
		FragmentTransaction transaction = manager.beginTransaction();
		transaction.replace(R.id.content_frame, rentDetailFragment);
		transaction.addToBackStack(null);
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		transaction.commit();
	}
	
	public static void openMessageThread(AppCompatActivity activity, String threadId) {
		Intent toThread = new Intent(activity, MessageActivity.class);
		toThread.putExtra("message_thread_id", threadId);
		activity.startActivity(toThread);
	}
	
	public static void showSearchFragment(FragmentManager manager, Search search) {
		if(manager == null) return;
		SearchResultFragment2 searchFragment = SearchResultFragment2.newInstance(search);
		FragmentTransaction transaction = manager.beginTransaction();
		transaction.replace(R.id.content_frame, searchFragment);
		transaction.addToBackStack(null);
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		transaction.commit();
	}
	
	public static void openTheta360(Fragment fragment, Rent rent) {
		String from = "from-normal";
		if (fragment instanceof ExtendedImageFragment)
			from = "from-extendedImage";
		// The event's label records whether the view was opened from an ExtendedImageFragment or
		// from anywhere else.
		AnalyticsTracker.getInstance().logEvent("show-theta", "push", from);
		// Appends /theta/ to the rent's detail URL; a detail URL ending in /rent/123 opens
		// /rent/123/theta/.
		openWebPage(fragment, rent.getDetailURL() + "/theta/", "360°写真", "get", "");
	}
	
	public static void showNewRents(FragmentManager fm, GoodroomActivity activity, String name, String stationCode) {
		// A fresh Search replaces the activity's current one, so conditions from an earlier search
		// do not carry over; it is then fetched back through getSearch and edited.
		activity.setSearch(new Search());
		Search search = activity.getSearch();
		search.setTempSort(SearchSort.NEW_RENT_DESC);
		
		search.setStronglyConditionsOrCategory(name, stationCode);
		showSearchFragment(fm, search);
	}
	
	public static void showStronglyDesiredRents(FragmentManager fm, GoodroomActivity activity ,StronglyDesiredCondition.Key key) {
		// The key's value goes in as the name and its name as the station-code argument.
		showNewRents(fm, activity, key.value, key.name);
	}
	
	public static void openUrl(Context activity, String uriString) {
		if (AppUtils.isEmpty(uriString)) {
			return;
		}
		Intent intent = null;
		// An intent-scheme link is parsed into an Intent, given the BROWSABLE category and
		// stripped of its explicit component and selector, so it resolves only to activities that
		// accept browsable intents.
		if (uriString.startsWith("intent")) {
			//Intentスキーム
			try {
				intent = Intent.parseUri(uriString, Intent.URI_INTENT_SCHEME);
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				intent.setComponent(null);
				intent.setSelector(null);
			} catch (URISyntaxException e) {
				// A link that does not parse opens nothing.
				return;
			}
		} else {
			// Every other string becomes a plain ACTION_VIEW intent for that URI.
			Uri uri = Uri.parse(uriString);
			intent = new Intent(Intent.ACTION_VIEW, uri);
		}
		activity.startActivity(intent);
	}
	
	public static void showFragment(FragmentManager manager, Fragment fragment) {
		// A null manager is ignored; the transaction matches the one used for rent details and
		// search results.
		if(manager == null) return;
		FragmentTransaction transaction = manager.beginTransaction();
		transaction.replace(R.id.content_frame, fragment);
		transaction.addToBackStack(null);
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		transaction.commit();
	}

	/**
	 * A null context does nothing. Otherwise it acts only when the interval is zero or DateUtils
	 * reports it due since install.
	 */
	public static void showRateDialogIfDue(Activity context, RateRemindInterval interval) {
		if (context == null) {
			return;
		}
		// A zero interval skips the install-date check. Any other value needs DateUtils to report
		// that many days since install, and AppRate still applies its own conditions before it
		// shows anything.
		int days = interval.getDays();
		if (days == 0 || DateUtils.isDueSinceInstall(days) ) {
			AppRate.with(context).setRemindInterval(days);
			AppRate.showRateDialogIfMeetsConditions(context);
		}
	}

	/**
	 * mapParams must be Serializable, such as a HashMap, or the cast throws ClassCastException.
	 */
	public static void startWebActivity(Activity activity, String url, String title, String method, String params, Map<String, String> mapParams) {
		Intent intent = new Intent(activity, WebActivity.class);
		intent.putExtra("URL", url);
		intent.putExtra("TITLE", title);
		intent.putExtra("METHOD", method);
		intent.putExtra("PARAMS", params);
		intent.putExtra("MAP_PARAMS", (Serializable) mapParams);
		intent.putExtra("TOKEN", AppPreferences.loadToken());
		activity.startActivityForResult(intent, 1);
	}

    public static void openWebPage(Fragment fragment, String URL, String title, String method, String params) {
        // An empty map, so WebActivity receives no map parameters.
        final Map<String, String> paramsMap = new HashMap<String, String>() {};
        openWebPageWithMap(fragment, URL, title, method, params, paramsMap);
    }

    public static void openWebPageWithMap(Fragment fragment, String URL, String title, String method, String params, Map<String, String> mapParams) {
        // The fragment must be attached to a GoodroomActivity, or the cast fails.
        startWebPage((GoodroomActivity) fragment.getActivity(), URL, title, method, params, mapParams);
    }

    public static void openWebPage(GoodroomActivity activity, String URL, String title, String method, String params) {
        final Map<String, String> paramsMap = new HashMap<String, String>() {};
        startWebPage(activity, URL, title, method, params, paramsMap);
    }

    /**
     * Request code 1 is the code the calling activity's onActivityResult receives when WebActivity
     * finishes.
     */
    public static void startWebPage(GoodroomActivity activity, String URL, String title, String method, String params, Map<String, String> mapParams) {
        Intent intent = new Intent(activity, WebActivity.class);
        intent.putExtra("URL", URL);
        intent.putExtra("TITLE", title);
        intent.putExtra("METHOD", method);
        intent.putExtra("PARAMS", params);
        intent.putExtra("MAP_PARAMS", (Serializable) mapParams);
        intent.putExtra("TOKEN", AppPreferences.loadToken());
        activity.startActivityForResult(intent, 1);
    }
}
