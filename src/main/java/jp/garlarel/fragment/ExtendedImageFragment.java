/*
 * Shows a rent's photos in a looping, zoomable pager with close, favourite, share and layout
 * controls, a caption and a page counter laid over it. The photos come from the rent itself or,
 * when it has none, from a rent-images request whose result is passed to setupPager. Scale
 * callbacks from the image surfaces call hideControls and showControls. Those two methods and the
 * swipe handlers share controlsHidden, which decides whether a vertical swipe closes the screen.
 * Each selected page is recorded so that onDestroy can log how many distinct photos were seen.
 * favButton is looked up only in onResume, so onResume must run before the controls are shown or
 * hidden.
 */
package jp.garlarel.fragment;

import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.garlarel.adapter.ScalableSurfacePagerAdapter;
import jp.garlarel.api.ApiEndpoints;
import jp.garlarel.api.ApiRequest;
import jp.garlarel.api.AppPreferences;
import jp.garlarel.api.PageType;
import jp.garlarel.dialog.AlertDialogFragment;
import jp.garlarel.goodroom_android.R;
import jp.garlarel.model.Images;
import jp.garlarel.model.Rent;
import jp.garlarel.network.ApiClient;
import jp.garlarel.util.AnalyticsTracker;
import jp.garlarel.util.ApiResponseChecker;
import jp.garlarel.util.ShareHelper;
import jp.garlarel.widjet.LockableLoopViewPager;
import jp.garlarel.widjet.ScalableSurfaceListener;

import org.json.JSONObject;

/**
 * Full-screen pager of one rent's photos. A drag or pinch on an image hides the overlay controls
 * and locks paging until onMinimumScale unlocks it.
 */
public class ExtendedImageFragment extends BaseFragment implements View.OnClickListener, ScalableSurfaceListener {

	private View rootView;
	private Rent rent;
	private View closeButton;
	private ToggleButton favButton;
	private TextView commentsView;
	private TextView pagesView;
	private View shareButton;
	private View layoutButton;
	private LockableLoopViewPager pager;
	private ScalableSurfacePagerAdapter imageAdapter;
	/**
	 * Set by hideControls and cleared by showControls; each of them returns early when the flag
	 * already has its target value, and both swipe handlers do nothing while it is true.
	 */
	private boolean controlsHidden = false;
	/**
	 * Holds the one pending job that sets the faded controls to GONE. Cancelling it in
	 * showControls and onDestroyView drops a job that has not fired yet.
	 */
	private Timer hideTimer;
	private PageType from;
	/**
	 * Distinct page indexes seen, in first-seen order; its size is the numerator of the page
	 * figure in the close log.
	 */
	private ArrayList<Integer> viewedPages = new ArrayList<>();

	private void addViewedPage(int page) {
		if (!viewedPages.contains(page)) {
			viewedPages.add(page);
		}
	}

	/**
	 * The rent is stored as a Serializable and the source page as its enum name, which onCreate
	 * turns back into the enum with valueOf.
	 */
	public static ExtendedImageFragment newInstance(Rent rent, PageType from) {
		ExtendedImageFragment frag = new ExtendedImageFragment();
		Bundle args = new Bundle();
		args.putSerializable("RENT", rent);
		args.putString("FROM", from.name());
		frag.setArguments(args);
		return frag;
	}

	/**
	 * Caption is set only for 0 <= page < number of paths; otherwise the previous caption stays.
	 * The counter wraps at both ends: with count 5, page 5 shows "1/5" and page -1 shows "5/5".
	 */
	private void updatePageInfo(int page) {
		if (rent.getImage_paths() != null) {
			if (page >= 0 && page < rent.getImage_paths().size()) {
				commentsView.setText(rent.getImage_paths().get(page).getCaption());
			}
		}
		int count = imageAdapter.getCount();
		int currentPage = page + 1;
		if (currentPage == 0) {
			currentPage = count;
		} else if (currentPage > count) {
			currentPage = 1;
		}
		pagesView.setText(currentPage + "/" + count);
	}

	/**
	 * A null or empty list stops here with a dialog whose OK closes the screen. imageAdapter then
	 * stays null, so onClick's layout case and the close log in onDestroy do nothing.
	 */
	private void setupPager(final List<String> imagePaths) {
		if (imagePaths == null || imagePaths.size() <= 0) {
			showErrorDialog("お部屋の写真がありません。");
			return;
		}

		pager.setBoundaryCaching(true);
		imageAdapter = new ScalableSurfacePagerAdapter(activity, this, imagePaths);
		pager.setAdapter(imageAdapter);

		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// ループ用の前後ページを実際のページ番号に直す
				int page = position - 1;
				// Worked example with 4 photos: position 0 gives page -1, which becomes 3;
				// position 5 gives page 4, which becomes 0; position 2 gives page 1.
				if (page == -1) {
					page = imagePaths.size() - 1;
				}
				if (page == imagePaths.size()) {
					page = 0;
				}
				updatePageInfo(page);

				addViewedPage(page);

				// The caption, counter and viewed list are still updated when inactive; only the
				// page index stored on the rent is skipped.
				if (!isActive()) {
					return;
				}
				rent.setCurrentImagePage(page);
			}
		});
		pager.setCurrentItem(rent.getCurrentImagePage());
		addViewedPage(pager.getCurrentItem());
		updatePageInfo(pager.getCurrentItem());
	}


	/**
	 * The dialog can't be cancelled, so the only way out is OK, which pops this screen off the
	 * back stack.
	 */
	private void showErrorDialog(String msg) {
		AlertDialogFragment.Builder b = new AlertDialogFragment.Builder();
		b.setMessage(msg);
		b.setCancelable(false);
		b.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				getFragmentManager().popBackStack();
			}
		});
		b.show(getFragmentManager());
	}

	@Override
	public void onMinimumScale() {
		// showControls returns at once if the controls were never hidden, so reaching minimum
		// scale repeatedly is harmless.
		showControls();
		setPagerLocked(false);
	}

	/**
	 * A swipe is ignored while the controls are hidden, so the image must first be zoomed back out.
	 */
	@Override
	public void onSwipeDown() {
		if (controlsHidden) {
			return;
		}
		getFragmentManager().popBackStack();
	}

	public void showControls() {
		if (!controlsHidden) {
			return;
		}
		// Puts back the listeners that hideControls removed, before the fade-in, so taps work
		// again.
		closeButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		layoutButton.setOnClickListener(this);
		closeButton.setVisibility(View.VISIBLE);
		favButton.setVisibility(View.VISIBLE);
		shareButton.setVisibility(View.VISIBLE);
		layoutButton.setVisibility(View.VISIBLE);
		commentsView.setVisibility(View.VISIBLE);
		pagesView.setVisibility(View.VISIBLE);

		controlsHidden = false;

		ObjectAnimator.ofFloat(closeButton, "alpha", 0, 1).setDuration(300).start();
		ObjectAnimator.ofFloat(favButton, "alpha", 0, 1).setDuration(300).start();
		ObjectAnimator.ofFloat(shareButton, "alpha", 0, 1).setDuration(300).start();
		ObjectAnimator.ofFloat(layoutButton, "alpha", 0, 1).setDuration(300).start();
		ObjectAnimator.ofFloat(commentsView, "alpha", 0, 1).setDuration(300).start();
		ObjectAnimator.ofFloat(pagesView, "alpha", 0, 1).setDuration(300).start();

		// Cancels the GONE job of a hide started less than 300 ms ago, which would otherwise hide
		// the controls that were just shown.
		if (hideTimer != null) {
			hideTimer.cancel();
		}
	}

	public void hideControls() {
		if (controlsHidden) {
			return;
		}
		controlsHidden = true;

		// Listeners are removed first so that taps on the fading buttons, which are still laid
		// out, do nothing; favButton keeps its listener.
		closeButton.setOnClickListener(null);
		shareButton.setOnClickListener(null);
		layoutButton.setOnClickListener(null);

		ObjectAnimator.ofFloat(closeButton, "alpha", 1, 0).setDuration(300).start();
		ObjectAnimator.ofFloat(favButton, "alpha", 1, 0).setDuration(300).start();
		ObjectAnimator.ofFloat(shareButton, "alpha", 1, 0).setDuration(300).start();
		ObjectAnimator.ofFloat(layoutButton, "alpha", 1, 0).setDuration(300).start();
		ObjectAnimator.ofFloat(commentsView, "alpha", 1, 0).setDuration(300).start();
		ObjectAnimator.ofFloat(pagesView, "alpha", 1, 0).setDuration(300).start();

		if (hideTimer != null) {
			hideTimer.cancel();
		}
		// The Timer fires on a background thread, so the Handler, created here on the calling
		// thread, posts the visibility change back to that thread once the 300 ms fade has ended.
		hideTimer = new Timer();
		final Handler handler = new Handler();
		hideTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						closeButton.setVisibility(View.GONE);
						favButton.setVisibility(View.GONE);
						shareButton.setVisibility(View.GONE);
						layoutButton.setVisibility(View.GONE);
						commentsView.setVisibility(View.GONE);
						pagesView.setVisibility(View.GONE);
					}
				});
			}

		}, 300);
	}

	public void updateFavButton() {
		if (rent == null) {
			return;
		}
		// The liked state is read from the saved favourites by rent id, and favButton is looked up
		// again on every call before the listener is rebound.
		boolean liked = AppPreferences.loadFav().contains(rent.getRent_id());
		favButton = rootView.findViewById(R.id.menuBtnFav);
		favButton.setChecked(liked);
		favButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// On success the rent's liked flag follows the toggle and the like count, when
				// known, moves by one (7 becomes 8 on check, 6 on uncheck). On failure the toggle
				// is set back to its previous state.
				if (activity.updateFavorite(rent, isChecked, PageType.RENT_DETAIL)) {
					rent.setLiked(isChecked);
					if (rent.getLiked_count() != null) {
						rent.setLiked_count(rent.getLiked_count() + (isChecked ? 1 : -1));
					}
				} else {
					isChecked = !isChecked;
				}
				favButton.setChecked(isChecked);
			}
		});
	}

	public void setPagerLocked(boolean locked) {
		pager.setLocked(locked);
	}

	@Override
	public void onSwipeUp() {
		if (controlsHidden) {
			return;
		}
		getFragmentManager().popBackStack();
	}

	@Override
	public void onClick(View view) {
		// hideControls removes the close, layout and share listeners, so these cases run only
		// while the controls are visible.
		switch (view.getId()) {
			case R.id.close:
				getFragmentManager().popBackStack();
				break;
			case R.id.layoutBtn:
				if (imageAdapter == null || imageAdapter.getCount() < 1) {
					return;
				}
				AnalyticsTracker.getInstance().logEvent("show_layout", "push", "current_screen=extended_image");
				// Item 1 is the first real photo, because the page-change mapping turns position 1
				// into page 0.
				pager.setCurrentItem(1);
				break;
			case R.id.menuBtnShare:
				new ShareHelper(activity, rent).share("open_actionsheet");
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments, rent and from both stay null.
		if (getArguments() != null) {
			Bundle args = getArguments();
			rent = (Rent) args.getSerializable("RENT");
			from = PageType.valueOf(args.getString("FROM"));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_scaling_image, container, false);
		commentsView = rootView.findViewById(R.id.comments);
		pagesView = rootView.findViewById(R.id.pages);
		pager = rootView.findViewById(R.id.picture_pager);
		// Keeps three pages alive on each side, so neighbouring zoom surfaces are not rebuilt on
		// every swipe.
		pager.setOffscreenPageLimit(3);

		closeButton = rootView.findViewById(R.id.close);
		closeButton.setOnClickListener(this);
		layoutButton = rootView.findViewById(R.id.layoutBtn);
		layoutButton.setOnClickListener(this);
		shareButton = rootView.findViewById(R.id.menuBtnShare);
		shareButton.setOnClickListener(this);

		// Paired with exitSubScreen in onDestroyView; onResume calls it again when the screen
		// comes back.
		activity.enterSubScreen();

		// Photos are fetched only when the rent arrives without any. The tag lets onDestroyView
		// cancel the request, and the callback ignores results once inactive.
		if (rent.getImage_paths() == null || rent.getImage_paths().size() <= 0) {
			String path = ApiEndpoints.rentImagesPath(rent.getRent_id());
			ApiClient.ApiRequest request = new ApiClient.ApiRequest(path, ApiRequest.RENT_IMAGES);
			request.setTag(ExtendedImageFragment.class.getName());
			request.setCallback(new ApiClient.ApiCallback() {
				@Override
				public void onResult(JSONObject response, ApiRequest apiRequest) {
					if (!isActive()) {
						return;
					}
					if (ApiResponseChecker.isSuccess(response)) {
						// The fetched paths go straight to setupPager and are not stored back on
						// the rent.
						Images images = Images.Companion.fromJson(response.toString());
						setupPager(images.getImagePaths());
					} else {
						showErrorDialog("お部屋の写真を取得できませんでした。");
					}
				}
			});
			request.send();
		} else {
			setupPager(rent.getImagePaths());
		}

		return rootView;
	}

	/**
	 * Example label: "rent_id=12&page=3/8&current_screen=myroom". It is logged only when the pager
	 * was set up.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (rent != null && imageAdapter != null) {
			String logLabel = "rent_id=" + rent.getRent_id() + "&page=" + viewedPages.size() + "/" + imageAdapter.getCount();
			// Every my-room source shares one label; every other source uses getLowerName.
			logLabel += from.isMyRoom() ? "&current_screen=myroom" : "&current_screen=" + from.getLowerName();
			AnalyticsTracker.getInstance().logEvent("show-extendedImage", "close", logLabel);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		activity.exitSubScreen();
		// Uses the same tag as the images request, so a fetch still in flight is dropped together
		// with the view.
		ApiClient.getInstance().cancelRequest(ExtendedImageFragment.class.getName());
		// Drops the pending GONE job so that a job which has not fired yet never runs against the
		// old views.
		if (hideTimer != null) {
			hideTimer.cancel();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		activity.enterSubScreen();
		updateFavButton();
	}

	@Override
	public void onIntermediateScale() {
		// Any zoom above minimum hides the controls and locks paging, so panning inside the image
		// is not taken as a page swipe.
		hideControls();
		setPagerLocked(true);
	}

	@Override
	public void onMaximumScale() {
		hideControls();
		setPagerLocked(true);
	}

	@Override
	public void onBitmapChanged() {

	}
}
