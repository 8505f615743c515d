/*
 * Builds the rows of a search result list from a mixed list of objects. ListItem markers become a
 * header, blank or count footer row, SearchTag arrays become a wrapped row of clickable condition
 * tags, and Rent objects become recycled listing rows. Each listing row is bound through a
 * RentViewHolder kept as the view's tag: getView resets the holder, builds an image pager and page
 * indicator, and sends a tagged image request. That request's callback fills the pager only if the
 * holder still shows the same position. When a recycled row is bound again, its pending request is
 * cancelled by that tag first.
 */
package jp.garlarel.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import jp.garlarel.MainApplication;
import jp.garlarel.activity.GoodroomActivity;
import jp.garlarel.api.ApiEndpoints;
import jp.garlarel.api.AppPreferences;
import jp.garlarel.api.AppUtils;
import jp.garlarel.api.Navigator;
import jp.garlarel.api.PageType;
import jp.garlarel.api.ApiRequest;
import jp.garlarel.data.ListItem;
import jp.garlarel.data.SearchTag;
import jp.garlarel.fragment.SearchResultFragment2;
import jp.garlarel.goodroom_android.R;
import jp.garlarel.model.Images;
import jp.garlarel.model.Rent;
import jp.garlarel.network.ApiClient;
import jp.garlarel.util.ApiResponseChecker;
import jp.garlarel.util.ScreenUtils;
import jp.garlarel.widjet.PageIndicator;
import jp.garlarel.widjet.RentListPager;
import jp.garlarel.widjet.WrapLayout;

import org.json.JSONObject;

/**
 * Items may be ListItem values, SearchTag arrays or Rent objects, and getRentIds and getRentCount
 * look only at the Rent entries.
 */
public class SearchResultAdapter extends ArrayAdapter<Object> {
    private SearchResultFragment2 fragment;
    private GoodroomActivity activity;
    private LayoutInflater inflater;
    /**
     * Read by the SECTION_FOOTER row each time that row is built, and 0 until setTotalCount is
     * called.
     */
    private int totalCount;

    public SearchResultAdapter(SearchResultFragment2 f, Context context, List<Object> data) {
        super(context, 0, data);
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        fragment = f;
        // The fragment's activity is cast to GoodroomActivity, so the fragment must be hosted by
        // that activity type when the adapter is created.
        activity = (GoodroomActivity)f.getActivity();
    }

    /**
     * Per-row state kept as the row view's tag: the cached child views, the adapter position the
     * row currently shows, the pager page to restore, and the tag of its image request.
     */
    private static class RentViewHolder {
        /**
         * Set to SearchResultFragment_ plus the position on each bind, and used to cancel that
         * row's image request when the view is reused.
         */
        private String requestTag = "";
        /**
         * position is compared by the image callback to drop responses meant for an earlier bind;
         * currentPage follows the pager and is reapplied when image URLs arrive.
         */
        private int position, currentPage;
        private final ViewGroup flagContainer, pageContainer;
        private final RentListPager imagePager;
        private final View tomosLabel, fullLabel;
        private final TextView newLabel;
        private final ToggleButton favButton;
        private final TextView titleText, rentalFeeText, managementFeeText,
            depositText, rewardText, intermediaryText, infoText, accessText;

        RentViewHolder(final View view) {
            imagePager = view.findViewById(R.id.imagePager);
            pageContainer = view.findViewById(R.id.pageControllerContainer);
            tomosLabel = view.findViewById(R.id.tomos_label);
            newLabel = view.findViewById(R.id.newLabel);
            favButton = view.findViewById(R.id.favBtn);
            titleText = view.findViewById(R.id.title);
            rentalFeeText = view.findViewById(R.id.rentalFee);
            managementFeeText = view.findViewById(R.id.managementCost);
            depositText = view.findViewById(R.id.deposit);
            rewardText = view.findViewById(R.id.reward);
            intermediaryText = view.findViewById(R.id.intermediary);
            infoText = view.findViewById(R.id.info);
            accessText = view.findViewById(R.id.access);
            fullLabel = view.findViewById(R.id.fullBtn);
            flagContainer = view.findViewById(R.id.flagContainer);
        }

        /**
         * Clears what a previous bind attached: pager adapter and listeners, indicator views, flag
         * views and the favourite listener. The favourite listener must be removed before getView
         * calls setChecked, otherwise restoring the stored state on a reused row would trigger a
         * favourite update for that rent.
         */
        private void reset() {
            imagePager.setAdapter(null);
            imagePager.clearOnPageChangeListeners();
            pageContainer.removeAllViews();
            favButton.setOnCheckedChangeListener(null);
            flagContainer.removeAllViews();
            currentPage = 0;
        }
    }

    /**
     * Shared by all rows; the adapter position comes from the button's tag, which getView sets to
     * an Integer. If updateFavorite returns false the toggle is set back and the Rent's liked flag
     * is not changed.
     */
    private CompoundButton.OnCheckedChangeListener favoriteCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            int index = (Integer)buttonView.getTag();
            Object obj = getItem(index);

            // Positions holding a ListItem or SearchTag array have no favourite to change.
            if(!(obj instanceof Rent)) {
                return;
            }
            final Rent rent = (Rent)obj;

            if (activity.updateFavorite(rent, isChecked, PageType.RENT_LIST)) {
                rent.setLiked(isChecked);
            } else {
                buttonView.setChecked(!isChecked);
            }
        }
    };

    /**
     * Called from the image request callback with the fetched URLs; it replaces the count-based
     * pager adapter set in getView and reopens the page the user was on, so a row scrolled to page
     * 2 stays on page 2.
     */
    private void setupImagePager(final RentViewHolder holder, View.OnClickListener clickListener, List<String> urls) {
        if(getContext() != null && holder.imagePager != null) {
            RentListImagePagerAdapter adapter = new RentListImagePagerAdapter(clickListener, getContext(), urls);
            holder.imagePager.setAdapter(adapter);
            holder.imagePager.setCurrentItem(holder.currentPage);
        }
    }

    /**
     * Shared row click handler; it reads the holder from the clicked view's tag, so it relies on
     * getView setting holder.position before attaching this listener.
     */
    private View.OnClickListener rentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RentViewHolder holder = (RentViewHolder)v.getTag();
            Object obj = getItem(holder.position);

            if(!(obj instanceof Rent)) {
                return;
            }
            final Rent rent = (Rent)obj;

            Navigator.showRentDetailFragment(fragment.getFragmentManager(), rent.getRent_id(), rent.getTitle_by_gr(), fragment.isRecommended(), PageType.NONE);
        }
    };

    /**
     * Counts only Rent entries, so header, footer and tag rows are left out; the id list is
     * rebuilt on every call.
     */
    public int getRentCount() {
        return getRentIds().size();
    }

    /**
     * Ids come back in list order, and a Rent present twice is listed twice.
     */
    public List<String> getRentIds() {
        List<String> ids = new ArrayList<>();

        for(int i = 0; i < getCount(); i++) {
            Object obj = getItem(i);
            if(obj instanceof Rent) {
                ids.add(((Rent)obj).getRent_id());
            }
        }
        return ids;
    }

    /**
     * Only footer rows built after this call show the new count.
     */
    public void setTotalCount(int count) {
        totalCount = count;
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
        // A reused row view may still have an image request in flight for the row it showed
        // before; cancelling it keeps that response from reaching this view.
        if (convertView != null && convertView.getTag() instanceof RentViewHolder && ((RentViewHolder) convertView.getTag()).requestTag != null) {
            // タグ付きリクエストをキャンセルする
            ApiClient.getInstance().cancelRequest(((RentViewHolder) convertView.getTag()).requestTag);
        }

        Object item = getItem(position);
        Resources res = parent.getResources();
        View result;

        // Header, empty and footer rows are created new on every call instead of reusing
        // convertView.
        if(item instanceof ListItem) {
            switch ((ListItem)item) {

                case SECTION_HEADER:
                    TextView header = new TextView(parent.getContext());
                    header.setTextColor(res.getColor(R.color.x_dark_blue));
                    header.setTextSize(20);
                    header.setTypeface(Typeface.DEFAULT_BOLD);
                    header.setText("他にもこんなお部屋がオススメです");
                    // 24 dp converted to pixels for the screen density, used on all four sides.
                    int padding = ScreenUtils.dpToPx(parent.getContext(), 24);
                    header.setPadding(padding, padding, padding, padding);
                    result = header;
                    break;

                case EMPTY:
                    result = new RelativeLayout(parent.getContext());
                    break;

                // The count is read when the row is built, e.g. after setTotalCount(35) the header
                // reads ご希望の条件のお部屋は35件です.
                case SECTION_FOOTER:
                    result = View.inflate(getContext(), R.layout.search_result_condition_change_footer, null);
                    ((TextView)result.findViewById(R.id.contentsHeader)).setText("ご希望の条件のお部屋は" + totalCount + "件です");
                    break;

                default:
                    result = convertView;
                    break;
            }
            return result;
        } else if(item instanceof SearchTag[]) {
            SearchTag[] tags = (SearchTag[])item;
            if(tags.length < 1) {
                // 検索条件フッターでタグが何もない場合はスペースをつける
                result = View.inflate(getContext(), R.layout.general_list_space, null);
            } else {
                // ワードラップで絞込ラベル表示
                result = View.inflate(getContext(), R.layout.search_result_footer_condition_tag_container, null);
                WrapLayout tagContainer = result.findViewById(R.id.tagContainer);

                for (SearchTag tag : tags) {
                    View tagView = View.inflate(getContext(), R.layout.search_result_footer_condition_tag_item, null);
                    // The same dark blue colours the label and, through the SRC_IN filter below,
                    // the icon.
                    int color = res.getColor(R.color.x_dark_blue);
                    TextView tagText = tagView.findViewById(R.id.tagText);

                    Drawable icon = null;
                    tagText.setText(tag.getLabel());
                    tagText.setTextColor(color);

                    // The click key picks a trailing icon: CHANGE and REMOVE each get their own
                    // icon, and any other key shows the label alone.
                    switch (tag.getClickKey()) {
                        case SearchTag.CHANGE:
                            // 変更アイコン
                            icon = res.getDrawable(R.drawable.ic_change_tag);
                            break;
                        case SearchTag.REMOVE:
                            // 削除アイコン
                            icon = res.getDrawable(R.drawable.ic_remove_tag);
                            break;
                        default:
                            break;
                    }

                    if(icon != null) {
                        // タグアイコン設定
                        icon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                        // The icon sits to the right of the label, 6 dp away.
                        tagText.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
                        tagText.setCompoundDrawablePadding(ScreenUtils.dpToPx(getContext(), 6));
                    }
                    // リスナーセット
                    tagView.setOnClickListener(tag.getListener());
                    tagContainer.addView(tagView);
                }
                if(tagContainer.getChildCount() > 0) {
                    // タグが一つでも追加されているなら上下左右余白つける
                    int hPadding = ScreenUtils.dpToPx(getContext(), 20);
                    int vPadding = ScreenUtils.dpToPx(getContext(), 10);
                    tagContainer.setPadding(hPadding, vPadding, hPadding, vPadding);
                }
            }
            return result;
        }

        // Any item that is neither a ListItem nor a SearchTag[] is cast to Rent here, so other
        // types throw ClassCastException. A Rent with a nonzero contents_key gets an empty row.
        Rent rent = (Rent)getItem(position);
        if(rent.getContents_key() != 0) {
            return new RelativeLayout(parent.getContext());
        }

        RentViewHolder viewHolder;

        // A holder is reused only when convertView was built as a rent row; header, footer and tag
        // views carry no RentViewHolder and are dropped here.
        if (convertView != null && convertView.getTag() instanceof RentViewHolder) {
            viewHolder = (RentViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.item_search_result_rent, parent, false);
            viewHolder = new RentViewHolder(convertView);
            convertView.setTag(viewHolder);
        }

        // Clearing first keeps flags and indicators from the previous rent from piling up on a
        // reused view.
        viewHolder.reset();
        // 画像ページャ操作
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.showRentDetailFragment(fragment.getFragmentManager(), rent.getRent_id(), rent.getTitle_by_gr(), fragment.isRecommended(), PageType.NONE);
            }
        };

        // 画像ページャ処理    画像先読み
        viewHolder.imagePager.setOffscreenPageLimit(3);
        // Until the image request returns, the pager is sized from the Rent's image count;
        // setupImagePager later swaps in an adapter built from the URLs.
        RentListImagePagerAdapter adapter = new RentListImagePagerAdapter(clickListener, getContext(), rent.getTotal_image_count());
        viewHolder.imagePager.setAdapter(adapter);

        final RentViewHolder pageHolder = viewHolder;
        // ページング
        viewHolder.imagePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // 何もしない
            }

            @Override
            public void onPageSelected(int position) {
                // Remembered so setupImagePager can reopen the pager on this page after replacing
                // its adapter.
                pageHolder.currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // 何もしない
            }
        });

        // One indicator per bind, since reset removed the one from the previous bind.
        PageIndicator pageIndicator = new PageIndicator(getContext(), viewHolder.imagePager);
        viewHolder.pageContainer.addView(pageIndicator);

        // 画像読み込み
        viewHolder.requestTag = "SearchResultFragment_" + position;

        String url = ApiEndpoints.rentImagesPath(rent.getRent_id());
        ApiClient.ApiRequest request = new ApiClient.ApiRequest(url, ApiRequest.RENT_IMAGES);
        // Same tag that the top of getView cancels when this view is reused.
        request.setTag(viewHolder.requestTag);
        // The callback compares its own position with pageHolder.position, which is set at the end
        // of getView; a view bound for 3 and then reused for 10 ignores the response for 3.
        request.setCallback(new ApiClient.ApiCallback() {
            @Override
            public void onResult(JSONObject response, ApiRequest req) {
                // 別の行のリクエストのレスポンスなら無視する
                if(position != pageHolder.position) {
                    return;
                }

                // An unsuccessful response leaves the count-based pager in place.
                if (ApiResponseChecker.isSuccess(response)) {
                    // Images is parsed from the response turned back into a JSON string.
                    Images results = Images.Companion.fromJson(response.toString());
                    setupImagePager(pageHolder, clickListener, results.getImagePaths());
                }
            }
        });
        request.send();

        // 新着
        if (rent.isNew()) {
            viewHolder.newLabel.setVisibility(View.VISIBLE);
        } else {
            viewHolder.newLabel.setVisibility(View.GONE);
        }

        // tomos
        if (rent.isTomosSelect()) {
            viewHolder.tomosLabel.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tomosLabel.setVisibility(View.GONE);
        }

        // お気に入り
        boolean isFav = AppPreferences.loadFav().contains(rent.getRent_id());
        // The checked state comes from the stored favourites, not from the Rent's liked flag, and
        // the listener is attached only after setChecked.
        viewHolder.favButton.setChecked(isFav);
        viewHolder.favButton.setOnCheckedChangeListener(favoriteCheckListener);
        // The tag holds the adapter position that favoriteCheckListener reads.
        viewHolder.favButton.setTag(position);

        // 各種テキスト表示
        viewHolder.titleText.setText(rent.getTitle_by_gr());
        viewHolder.rentalFeeText.setText(rent.formattedRentalFee());
        viewHolder.managementFeeText.setText(rent.formattedManagementFee(Rent.ManagePrefix.LONG));
        viewHolder.depositText.setText(rent.formattedDepositFee());
        viewHolder.rewardText.setText(rent.formattedRewardFee());
        viewHolder.intermediaryText.setText(rent.formattedIntermediaryFee());
        viewHolder.infoText.setText(rent.roomInfo());
        viewHolder.accessText.setText(rent.access(true, true));

        // 満室
        if(rent.getIs_full()) {
            viewHolder.fullLabel.setVisibility(View.VISIBLE);
        } else {
            viewHolder.fullLabel.setVisibility(View.GONE);
        }

        // フラッグ表示処理
        // ホテルマンスリー
        if(rent.isHotelMonthlySelect()) {
            // The hotel monthly flag gets an 8 dp right margin to separate it from the 360° flag
            // that may follow.
            ImageView flag = (ImageView)inflater.inflate(R.layout.rent_list_item_flag_hotel_pass, parent, false);
            viewHolder.flagContainer.addView(flag);
            ((ViewGroup.MarginLayoutParams)flag.getLayoutParams()).setMargins(0, 0, AppUtils.dpToPx(MainApplication.getAppContext(), 8), 0);
        }
        // 360度写真
        if(rent.isTheta_tag_select()) {
            TextView flag = (TextView)inflater.inflate(R.layout.rent_list_item_flag_item, parent, false);
            flag.setText("360°写真");
            viewHolder.flagContainer.addView(flag);
        }

        // Hiding the container when no flag was added removes its space from the row.
        if(viewHolder.flagContainer.getChildCount() == 0) {
            viewHolder.flagContainer.setVisibility(View.GONE);
        } else {
            viewHolder.flagContainer.setVisibility(View.VISIBLE);
        }

        // Set after the request was sent; the callback and rentClickListener both read this value.
        viewHolder.position = position;
        convertView.setTag(viewHolder);
        convertView.setOnClickListener(rentClickListener);

        return convertView;
    }
}
