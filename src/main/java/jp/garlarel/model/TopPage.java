/*
 * Model of the top screen: one TopContents per rent section, plus column articles, looked up
 * through the SORT enum. getContents maps each SORT value to its field, and SORT values with no
 * field of their own, CATEGORY and COLUMNS, fall through to an empty dummy. The text, title and
 * display methods read from that lookup, with special cases for COLUMNS, RELATED_ROOMS and the
 * sections that are always shown. SORT also carries each section's layouts and colors.
 */
package jp.garlarel.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jp.garlarel.api.AppUtils;
import jp.garlarel.goodroom_android.R;

public class TopPage {
    private TopContents rents_new_pickup = new TopContents();
    private TopContents rents_recommend = new TopContents();
    private TopContents rents_renovation = new TopContents();
    private TopContents rents_designers = new TopContents();
    private TopContents rents_tomos = new TopContents();
    private TopContents rents_exposed_concrete = new TopContents();
    private TopContents rents_instagram = new TopContents();
    private TopContents rents_roof_balcony = new TopContents();
    private TopContents rents_maisonette = new TopContents();
    private TopContents rents_related_rooms = new TopContents();
    private TopContents rents_desired_condition = new TopContents();
    private TopContents rents_hotelpass = new TopContents();

    private Column columns = new Column();

    /**
     * Target for SORT values with no field of their own, so lookups get empty contents instead of
     * failing.
     */
    private TopContents dummy = new TopContents();

    /**
     * type から取得するメソッド
     *
     * @param sort SORT
     * @return contents
     */
    private TopContents getContents(SORT sort) {
        // RANKING reads rents_desired_condition, and CATEGORY and COLUMNS get dummy through the
        // default branch.
        switch (sort) {
            case NEW_PICKUP:
                return rents_new_pickup;
            case RECOMMEND:
                return rents_recommend;
            case RENOVATION:
                return rents_renovation;
            case DESIGNERS:
                return rents_designers;
            case TOMOS:
                return rents_tomos;
            case EXPOSED_CONCRETE:
                return rents_exposed_concrete;
            case INSTAGRAM:
                return rents_instagram;
            case ROOF_BALCONY:
                return rents_roof_balcony;
            case MAISONETTE:
                return rents_maisonette;
            case RELATED_ROOMS:
                return rents_related_rooms;
            case RANKING:
                return rents_desired_condition;
            case HOTEL_PASS:
                return rents_hotelpass;
            default:
                return dummy;
        }
    }

    /**
     * Column articles are kept apart from the rent sections, so getRentsDisplay(COLUMNS) gives the
     * dummy's empty list and callers must use this method for them.
     */
    public List<ColumnArticle> getColumnDisplay() {
        return columns.columns_display;
    }

    public List<Rent> getRentsDisplay(SORT sort) {
        // The null check covers a field set to null; otherwise the section's own list is returned
        // without a copy.
        return getContents(sort) != null ? getContents(sort).rents_display : new ArrayList<>();
    }

    public String getRentsText(SORT sort) {
        switch (sort) {
            case COLUMNS:
                return columns.column_category_text;
            default:
                return getContents(sort) != null ? getContents(sort).rents_text : "";
        }
    }

    public String getRentsTitle(SORT sort) {
        switch (sort) {
            case RELATED_ROOMS:
                // RELATED_ROOMS uses this fixed two-line title, whatever title its contents carry.
                return "チェックしたお部屋に\n関連のあるお部屋";
            case COLUMNS:
                return columns.column_category_title;
            default:
                return getContents(sort) != null ? getContents(sort).rents_title : "";
        }
    }

    /**
     * layoutの表示の有無を取得
     *
     * @param sort SORT
     * @return boolean
     */
    public boolean isDisplay(SORT sort) {
        // CATEGORY, RECOMMEND and RELATED_ROOMS are always shown, COLUMNS is shown when its
        // category title is non-empty, and every other section only when it has at least one rent.
        boolean isDisplay;
        switch (sort) {
            case CATEGORY:
            case RECOMMEND:
            case RELATED_ROOMS:
                isDisplay = true;
                break;
            case COLUMNS:
                isDisplay = !AppUtils.isEmpty(columns.column_category_title);
                break;
            default:
                isDisplay = getContents(sort) != null && !AppUtils.isCollectionEmpty(getContents(sort).rents_display);
        }
        return isDisplay;
    }

    public void setRecommendRentsDisplay(List<Rent> display) {
        // Copies the list, so later changes to the caller's list do not change the recommend
        // section.
        rents_recommend.rents_display = new ArrayList<>(display);
    }

    public void setRelatedRentsDisplay(List<Rent> display) {
        // Copies the list, so later changes to the caller's list do not change the related-rooms
        // section.
        rents_related_rooms.rents_display = new ArrayList<>(display);
    }

    /**
     * Each value gives: whether a "more" link is shown, the section layout, the item layout, the
     * header color and the background color, in that order.
     */
    public enum SORT {
        NEW_PICKUP(true, R.layout.top_contents_cell, R.layout.top_contents_item_small,
                R.color.x_dark_blue, R.color.white), CATEGORY(false, R.layout.top_contents_category, 0, 0, 0),
        RECOMMEND(true, R.layout.top_contents_recommend, R.layout.top_contents_item_small,
                R.color.x_dark_blue, R.color.white), RELATED_ROOMS(true, R.layout.top_contents_related_rooms,
                R.layout.top_contents_item_small, R.color.x_dark_blue, R.color.white),
        TOMOS(true, R.layout.top_contents_cell, R.layout.top_contents_item_large,
                R.color.x_dark_blue, R.color.white), RENOVATION(true, R.layout.top_contents_cell,
                R.layout.top_contents_item_small, R.color.x_dark_blue, R.color.white), DESIGNERS(true,
                R.layout.top_contents_cell, R.layout.top_contents_item_small, R.color.x_dark_blue, R.color.white),
        EXPOSED_CONCRETE(true, R.layout.top_contents_cell, R.layout.top_contents_item_small, R.color.x_dark_blue, R.color.white),
        INSTAGRAM(true, R.layout.top_contents_cell, R.layout.top_contents_item_small, R.color.x_dark_blue, R.color.white),
        ROOF_BALCONY(true, R.layout.top_contents_cell, R.layout.top_contents_item_small, R.color.x_dark_blue, R.color.white),
        MAISONETTE(true, R.layout.top_contents_cell, R.layout.top_contents_item_small, R.color.x_dark_blue, R.color.white),
        /**
         * HOTEL_PASS and COLUMNS use a black header on xx_dark_white, unlike the others, which use
         * x_dark_blue on white.
         */
        RANKING(false, R.layout.top_contents_cell, R.layout.top_contents_item_rank, R.color.x_dark_blue,
                R.color.white), HOTEL_PASS(true, R.layout.top_contents_cell,
                R.layout.top_contents_item_large, R.color.black, R.color.xx_dark_white), COLUMNS(true, R.layout.top_contents_cell,
                R.layout.top_contents_item_column, R.color.black,
                R.color.xx_dark_white);

        public boolean hasMore;
        public int layoutId;
        public int itemLayoutId;
        public int backColor;
        public int headerColor;

        /**
         * The constructor takes the header color before the background color, which is a different
         * order from the field declarations above, so new values must follow this parameter order.
         */
        SORT(boolean _hasMore, int _layoutId, int _itemLayoutId, int _headerColor, int _backColor) {
            this.hasMore = _hasMore;
            this.layoutId = _layoutId;
            this.itemLayoutId = _itemLayoutId;
            this.headerColor = _headerColor;
            this.backColor = _backColor;
        }
    }

    /**
     * コラム記事
     */
    public static class ColumnArticle implements Serializable {

        private String column_id;

        private String column_image_path;

        private String column_text;

        private String column_title;


        public String getColumnId() {
            return column_id;

        }

        public String getColumnImagePath() {
            return column_image_path;

        }

        public String getColumnText() {
            return column_text;

        }

        public String getColumnTitle() {
            return column_title;

        }

        public void setColumnId(String aId) {
            column_id = aId;

        }

        public void setColumnImagePath(String aColumnImagePath) {
            column_image_path = aColumnImagePath;

        }

        public void setColumnText(String aText) {
            column_text = aText;

        }

        public void setColumnTitle(String aTitle) {
            column_title = aTitle;

        }
    }

    /**
     * Column section: a category title, which isDisplay checks for COLUMNS, a category text and
     * the list of articles.
     */
    public static class Column implements Serializable {
        private String column_category_text;
        private String column_category_title;

        private List<ColumnArticle> columns_display = new ArrayList<>();
    }


    /**
     * One rent section: its text, title and rents, with the list starting empty so that display
     * checks work before any data arrives.
     */
    public static class TopContents {
        private String rents_text;
        private String rents_title;
        private List<Rent> rents_display = new ArrayList<>();
    }

}
