/*
 * Holds one rental listing as a Serializable model and turns its raw values into display text.
 * Fees arrive as strings. Each formatted fee method first checks is_full and then isEmptyPrice, so
 * a full listing shows a dash and a blank or zero fee shows なし. Other methods build the station
 * access line, the room summary line and the web detail URL. The URL's area name comes from
 * AppPreferences. Methods about the agency delegate to the nested RentCompanyInfo and fall back to
 * "", 0 or false when it is null.
 */
package jp.garlarel.model;

import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jp.garlarel.api.ApiEndpoints;
import jp.garlarel.api.AppPreferences;
import jp.garlarel.api.AppUtils;
import jp.garlarel.util.ListUtils;
import jp.garlarel.util.Logger;

public class Rent implements Serializable {

    /**
     * Int codes 0 and 1 for the kind of item; the shown methods store contents_key but never
     * compare it with these.
     */
    public static final int TYPE_RENT = 0;
    public static final int TYPE_PROGRESS = 1;

    /**
     * Label that formattedManagementFee puts in front of the fee text: SHORT gives 管 and LONG
     * gives 管理費.
     */
    public enum ManagePrefix {
        SHORT("管"), LONG("管理費");

        private String mLabel;

        ManagePrefix(String label) {
            mLabel = label;
        }
    }

    private Boolean air_conditioner;
    private String amortization_fee;
    private Boolean autolock;
    private Boolean bath_toilet_separated;
    private String building_number;
    private String building_name;
    private Boolean indoor_washing_machine;
    /**
     * Primitive, so it reads false until set; when true, every formatted fee becomes a dash and
     * getRentalFeeDouble returns 0.
     */
    private boolean is_full;
    private boolean is_new;
    private Boolean is_recommended_by_gr;
    private Integer liked_count;
    private Boolean liked;
    /**
     * When latitude and longitude are both 0, hasEmptyLatLng treats the listing as having no
     * location.
     */
    private float latitude;
    private float longitude;
    private String rent_id;
    /**
     * Starts as "" rather than null, so getDetailURL falls back to the saved large area until a
     * code is set.
     */
    private String large_area_cd = "";
    private String name = "";
    private Boolean tv_monitor;
    private Boolean two_or_more_cooker;
    private Boolean washlet;
    private Boolean washstand_separated;
    private String recommend_select;
    private String address;
    private String guarantee_fee;
    private String intermediary_fee;
    private String layout;
    /**
     * Nullable, and access prefers it; required_time_to_nearest_station is used only when this is
     * null.
     */
    private Integer minutes;
    private String management_fee;
    private String rental_fee;
    private String reward_fee;
    private String room_number;
    private String room_space;
    private Integer required_time_to_nearest_station;
    private String shikibiki_fee;
    /**
     * Starts true and changes only through setIsCertainLatLng.
     */
    private boolean isCertainLatLng = true;

    /**
     * Set by the constructors; the no-argument constructor leaves it 0.
     */
    private int contents_key;

    private String thumb_image_url_sp;
    private String sp_image_path;
    private String list_image_path_1;
    private String theta_tag;
    private boolean theta_tag_select;
    private String station_name;
    private String comment_by_gr;
    private String line_name;
    private String management_cost;
    /**
     * The lists start empty, so their getters return live empty lists before data arrives; the
     * setters store whatever list they are given.
     */
    private List<NearestStation> nearest_stations = new ArrayList<>();
    private String deposit_fee;
    private Boolean reheating;
    private String writer_id;
    /**
     * These flag strings start as "", so isTomosSelect and isHotelMonthlySelect read false until a
     * value is set.
     */
    private String tomos_select = "";
    private String gr_tomos_select = "";
    private String hotel_monthly_select = "";

    private String address_pref_city;
    private String address_street;
    private String station_by;
    private String only_bus_access;
    private String title_by_gr;
    private Boolean pet;
    private String story_select;
    private List<RentRemarks> equipment_info = new ArrayList<>();
    private List<RentRemarks> building_info = new ArrayList<>();
    private List<RentOwnerComment> contact_owner_comment = new ArrayList<>();
    private String rent_addr_pref;
    private String rent_addr_city;
    private String rent_name;
    private RentCompanyInfo company_info;

    private String story;
    private RentInitialCost estimated_initial_cost;
    /**
     * Nested listings are Rent objects themselves, so they are serialized along with the parent.
     */
    private ArrayList<Rent> rents_same = new ArrayList<>();
    private ArrayList<Rent> rents_also = new ArrayList<>();
    private ArrayList<Rent> rents_similar = new ArrayList<>();
    private int same_building_count;
    // 物件イメージ
    private List<RentImagePaths> image_paths = new ArrayList<>();
    private int total_image_count;

    private int currentImagePage;

    public Rent() {
        contents_key = 0;
    }

    public Rent(int key) {
        contents_key = key;
    }

    /**
     * is_full is checked before the empty test, so a full listing always shows "-". Example: not
     * full with "0" gives なし, while "1ヶ月" is returned unchanged with no unit added.
     */
    private String formattedOtherFee(String fee) {
        if (is_full)
            return "-";

        if (isEmptyPrice(fee))
            return "なし";

        return fee;
    }

    /**
     * Falls back to only_bus_access when station_name is null or empty; otherwise builds the
     * station line from name, walk time and the optional parts.
     */
    public String access(boolean visibleBy, boolean visibleLine) {
        if (TextUtils.isEmpty(station_name))
            return only_bus_access;
        // The local copy shadows the field so the fallback to required_time_to_nearest_station
        // never changes stored state.
        Integer minutes = this.minutes;
        if (minutes == null)
            minutes = required_time_to_nearest_station;
        String preBy = visibleBy ? station_by : "";
        // The line name is wrapped in full-width parentheses only when visibleLine is true; when
        // visibleBy is false, station_by is dropped.
        String postLine = visibleLine ? ("（" + line_name + "）") : "";

        // Example: station "A", station_by "B", minutes 5, line "C" with both flags on gives "A駅
        // B5分（C）"; with both off it gives "A駅 5分".
        return station_name + "駅 " + preBy + minutes + "分" + postLine;
    }

    public String formattedDepositFee() {
        return formattedOtherFee(deposit_fee);
    }

    public String formattedIntermediaryFee() {
        return formattedOtherFee(intermediary_fee);
    }

    /**
     * Prefers management_fee and uses management_cost only when management_fee is null. An empty
     * management_fee therefore gives なし rather than falling back.
     */
    public String formattedManagementFee(ManagePrefix prefix) {
        String management = management_fee;
        if (management == null)
            management = management_cost;
        // Example with LONG: full gives "管理費 -", "0" gives "管理費なし", and "5000" gives "管理費5000円".
        if (is_full)
            return prefix.mLabel + " -";
        if (isEmptyPrice(management))
            return prefix.mLabel + "なし";

        return prefix.mLabel + management + "円";
    }

    public String formattedRentalFee() {
        // Only the dash form carries the 家賃 label; a real fee such as "85000" comes back as
        // "85000円" with no label.
        if (is_full || isEmptyPrice(rental_fee))
            return "家賃 -";
        return rental_fee + "円";
    }

    public String formattedRewardFee() {
        return formattedOtherFee(reward_fee);
    }

    public String getAddress() {
        return address;
    }

    public String getAddress_pref_city() {
        return address_pref_city;
    }

    public String getAddress_street() {
        return address_street;
    }

    /**
     * Gives "" when there is no company info; otherwise it is the real estate company's name,
     * which is also "" when that company is null.
     */
    public String getAgencyBranchName() {
        if (company_info == null)
            return "";
        return company_info.getAgencyBranchName();
    }

    public int getAgency_rep_plan_type() {
        return company_info == null ? 0 : company_info.getAgency_rep_plan_type();
    }

    public Boolean getAir_conditioner() {
        return air_conditioner;
    }

    public String getAmortization_fee() {
        return amortization_fee;
    }

    public Boolean getAutolock() {
        return autolock;
    }

    public Boolean getBath_toilet_separated() {
        return bath_toilet_separated;
    }

    /**
     * building_number is used only when building_name is null; an empty name is returned as it is.
     */
    public String getBuildingName() {
        return building_name == null ? building_number : building_name;
    }

    public List<RentRemarks> getBuilding_info() {
        return building_info;
    }

    public String getBuilding_number() {
        return building_number;
    }

    public String getBusinessHours() {
        if (company_info == null) return "";
        return company_info.getBusiness_hours_short();
    }

    public String getComment_by_gr() {
        return comment_by_gr;
    }

    public RentCompanyInfo getCompany_info() {
        return company_info;
    }

    public List<RentOwnerComment> getContact_owner_comment() {
        return contact_owner_comment;
    }

    public int getContents_key() {
        return contents_key;
    }

    public String getCti_tel_number() {
        return company_info == null ? "" : company_info.getCti_tel_number();
    }

    public int getCurrentImagePage() {
        return currentImagePage;
    }

    public String getDeposit_fee() {
        return deposit_fee;
    }

    public String getDetailURL() {
        // Uses the area name for this listing's own code when that code is set and the saved area
        // list exists; otherwise it uses the saved current large area.
        LargeAreas largeAreas = AppPreferences.loadLargeAreas();
        String areaPath = !AppUtils.isEmpty(large_area_cd) && largeAreas != null
                ? largeAreas.enameFromCd(large_area_cd)
                : AppPreferences.loadLargeArea().getLarge_area_ename();

        // An empty area name becomes "tokyo", which the replace step below then removes from the
        // path.
        if (areaPath.equals(""))
            areaPath = "tokyo";

        // "tokyo/" is removed so Tokyo URLs carry no area segment. Example: area "tokyo", code
        // "01", id "123" gives "/tokyo/detail/01/123", which becomes webBaseUrl + "/detail/01/123".
        return ApiEndpoints.webBaseUrl
                + String.format("/%s/detail/%s/%s", areaPath, large_area_cd, rent_id)
                .replace("tokyo/", "");
    }

    public List<RentRemarks> getEquipment_info() {
        return equipment_info;
    }

    public RentInitialCost getEstimated_initial_cost() {
        return estimated_initial_cost;
    }

    public String getGuarantee_fee() {
        return guarantee_fee;
    }

    public String getId() {
        return id;
    }

    private String id;

    /**
     * Builds a new list on each call, taking each image's interior path in image_paths order; null
     * paths are kept as null entries.
     */
    public List<String> getImagePaths() {
        return new ArrayList<String>() {
            {
                for (RentImagePaths path : image_paths) {
                    add(path.getInterior_path());
                }
            }
        };
    }

    public List<RentImagePaths> getImage_paths() {
        return image_paths;
    }

    public Boolean getIndoor_washing_machine() {
        return indoor_washing_machine;
    }

    public String getIntermediary_fee() {
        return intermediary_fee;
    }

    public Boolean getIs_full() {
        return is_full;
    }

    public Boolean getIs_recommended_by_gr() {
        return is_recommended_by_gr;
    }

    public String getLarge_area_cd() {
        return large_area_cd;
    }

    /**
     * Creates a new LatLng on each call, widening the stored floats to double.
     */
    public LatLng getLatLng() {
        return new LatLng(latitude, longitude);
    }

    public float getLatitude() {
        return latitude;
    }

    public String getLayout() {
        return layout;
    }

    public Boolean getLiked() {
        return liked;
    }

    public Integer getLiked_count() {
        return liked_count;
    }

    public String getLine_name() {
        return line_name;
    }

    public String getList_image_path_1() {
        return list_image_path_1;
    }

    public float getLongitude() {
        return longitude;
    }

    public String getManagement_cost() {
        return management_cost;
    }

    public String getManagement_fee() {
        return management_fee;
    }

    public Integer getMinutes() {
        return minutes;
    }

    public String getName() {
        return name;
    }

    public List<NearestStation> getNearest_stations() {
        return nearest_stations;
    }

    public Boolean getPet() {
        return pet;
    }

    public String getRecommend_select() {
        return recommend_select;
    }

    public String getRegularHoliday() {
        return company_info == null ? "" : company_info.getRegular_holiday();
    }

    public Boolean getReheating() {
        return reheating;
    }

    public String getRent_addr_city() {
        return rent_addr_city;
    }

    public String getRent_addr_pref() {
        return rent_addr_pref;
    }

    public String getRent_id() {
        return rent_id;
    }

    public String getRent_name() {
        return rent_name;
    }

    /**
     * Returns 0 for a full listing or an empty price. Otherwise it strips every non-digit
     * character and parses the rest.
     */
    public double getRentalFeeDouble() {
        if (is_full || isEmptyPrice(rental_fee))
            return 0;
        // Example: "85,000" becomes "85000" and parses to 85000.0. A value with no digits leaves
        // "", which makes parseDouble throw; that is logged and 0 is returned.
        String rent = rental_fee.replaceAll("[^0-9]", "");
        try {
            return Double.parseDouble(rent);
        } catch (NumberFormatException e) {
            Logger.logException(e);
            return 0;
        }
    }

    /**
     * Only commas are removed before parsing, so any other non-digit character makes
     * Integer.parseInt throw NumberFormatException. is_full and isEmptyPrice are not consulted
     * here.
     */
    public int getRentalFeeInt() {
        if (rental_fee == null)
            return 0;
        return Integer.parseInt(rental_fee.replace(",", ""));
    }

    public String getRental_fee() {
        return rental_fee;
    }

    public ArrayList<Rent> getRents_also() {
        return rents_also;
    }

    public ArrayList<Rent> getRents_same() {
        return rents_same;
    }

    public ArrayList<Rent> getRents_similar() {
        return rents_similar;
    }

    public Integer getRequired_time_to_nearest_station() {
        return required_time_to_nearest_station;
    }

    public String getReward_fee() {
        return reward_fee;
    }

    /**
     * Parses room_space as it stands; a non-numeric value makes parseDouble throw
     * NumberFormatException.
     */
    public double getRoomSpaceDouble() {
        if (room_space == null) return 0;
        return Double.parseDouble(room_space);
    }

    public String getRoom_number() {
        return room_number;
    }

    public String getRoom_space() {
        return room_space;
    }

    public int getSame_building_count() {
        return same_building_count;
    }

    public String getShikibiki_fee() {
        return shikibiki_fee;
    }

    public String getSp_image_path() {
        return sp_image_path;
    }

    public String getStation_by() {
        return station_by;
    }

    public String getStation_name() {
        return station_name;
    }

    public String getStory() {
        return story;
    }

    public String getTheta_tag() {
        return theta_tag;
    }

    public String getTitle_by_gr() {
        return title_by_gr;
    }

    public int getTotal_image_count() {
        return total_image_count;
    }

    public Boolean getTv_monitor() {
        return tv_monitor;
    }

    public Boolean getTwo_or_more_cooker() {
        return two_or_more_cooker;
    }

    public Boolean getWashlet() {
        return washlet;
    }

    public Boolean getWashstand_separated() {
        return washstand_separated;
    }

    public String getWriter_id() {
        return writer_id;
    }

    /**
     * Exact float comparison: only a point at 0,0 counts as empty.
     */
    public boolean hasEmptyLatLng() {
        return latitude == 0 && longitude == 0;
    }

    public boolean isCertainLatLng() {
        return isCertainLatLng;
    }

    /**
     * Treats these exact strings as no charge, besides whatever AppUtils.isEmpty reports: "-",
     * "0", "0ヶ月" and なし. Other forms such as "0円" count as a real price.
     */
    public boolean isEmptyPrice(String price) {
        return AppUtils.isEmpty(price)
                || "-".equals(price)
                || "0".equals(price)
                || "0ヶ月".equals(price)
                || "なし".equals(price);
    }

    /**
     * Accepts "true" or "1"; any other value, including the default "", gives false.
     */
    public boolean isHotelMonthlySelect() {
        return "true".equals(hotel_monthly_select) || "1".equals(hotel_monthly_select);
    }

    public boolean isNew() {
        return is_new;
    }

    /**
     * The preview, online preview and visit checks are all false when company_info is null.
     */
    public boolean isOnlinePreviewEnable() {
        return company_info != null && company_info.getOnline_preview_select();
    }

    public boolean isPreviewEnable() {
        return company_info != null && company_info.isPreview_enable();
    }

    public boolean isStory_select() {
        return ("true".equals(story_select) || "1".equals(story_select));
    }

    public boolean isTheta_tag_select() {
        return theta_tag_select;
    }

    /**
     * tomos_select accepts "true" or "1", but gr_tomos_select counts only when it is "1".
     */
    public boolean isTomosSelect() {
        return ("true".equals(tomos_select)
                || "1".equals(tomos_select)
                || "1".equals(gr_tomos_select));
    }

    public boolean isVisitEnable() {
        return company_info != null && company_info.isVisit_enable();
    }

    /**
     * Joins the address, building with room, layout and area with " / ", skipping each part that
     * is missing.
     */
    public String roomInfo() {
        List<String> info = new ArrayList<>();
        // The prefecture must be non-empty, but the city only non-null, so an empty city adds the
        // prefecture alone.
        if (AppUtils.isNotEmpty(rent_addr_pref)
                && rent_addr_city != null) {
            info.add(rent_addr_pref + rent_addr_city);
        }

        String buildingName = getBuildingName();
        // The building part is added when either the name or the room number is non-empty; null
        // pieces are skipped inside it.
        if (AppUtils.isNotEmpty(buildingName) || AppUtils.isNotEmpty(room_number)) {
            String building = "";
            if (buildingName != null)
                building += buildingName;
            if (room_number != null)
                building += room_number;
            info.add(building);
        }

        if (AppUtils.isNotEmpty(layout))
            info.add(layout);
        if (AppUtils.isNotEmpty(room_space))
            info.add(room_space + "㎡");

        // Example: prefecture "P", city "C", building "B", room "101", layout "1K", area "25"
        // gives "PC / B101 / 1K / 25㎡".
        return ListUtils.join(" / ", info);
    }

    /**
     * Same as roomInfo without the address part; for the example above it gives "B101 / 1K / 25㎡".
     */
    public String roomInfoShort() {
        List<String> info = new ArrayList<>();
        String buildingName = getBuildingName();
        if (AppUtils.isNotEmpty(buildingName) || AppUtils.isNotEmpty(room_number)) {
            String building = "";
            if (buildingName != null)
                building += buildingName;
            if (room_number != null)
                building += room_number;
            info.add(building);
        }

        if (AppUtils.isNotEmpty(layout))
            info.add(layout);
        if (AppUtils.isNotEmpty(room_space))
            info.add(room_space + "㎡");

        return ListUtils.join(" / ", info);
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAddress_pref_city(String address_pref_city) {
        this.address_pref_city = address_pref_city;
    }

    public void setAddress_street(String address_street) {
        this.address_street = address_street;
    }

    public void setAir_conditioner(Boolean air_conditioner) {
        this.air_conditioner = air_conditioner;
    }

    public void setAmortization_fee(String amortization_fee) {
        this.amortization_fee = amortization_fee;
    }

    public void setAutolock(Boolean autolock) {
        this.autolock = autolock;
    }

    public void setBath_toilet_separated(Boolean bath_toilet_separated) {
        this.bath_toilet_separated = bath_toilet_separated;
    }

    public void setComment_by_gr(String comment_by_gr) {
        this.comment_by_gr = comment_by_gr;
    }

    public void setContents_key(int contents_key) {
        this.contents_key = contents_key;
    }

    public void setCurrentImagePage(int currentImagePage) {
        this.currentImagePage = currentImagePage;
    }

    public void setDeposit_fee(String deposit_fee) {
        this.deposit_fee = deposit_fee;
    }

    public void setEstimated_initial_cost(RentInitialCost estimated_initial_cost) {
        this.estimated_initial_cost = estimated_initial_cost;
    }

    public void setGr_tomos_select(String gr_tomos_select) {
        this.gr_tomos_select = gr_tomos_select;
    }

    public void setGuarantee_fee(String guarantee_fee) {
        this.guarantee_fee = guarantee_fee;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIndoor_washing_machine(Boolean indoor_washing_machine) {
        this.indoor_washing_machine = indoor_washing_machine;
    }

    public void setIntermediary_fee(String intermediary_fee) {
        this.intermediary_fee = intermediary_fee;
    }

    public void setIsCertainLatLng(boolean isCertainLatLng) {
        this.isCertainLatLng = isCertainLatLng;
    }

    /**
     * The Boolean argument is unboxed into a primitive field, so passing null throws
     * NullPointerException; the same holds for setIs_new.
     */
    public void setIs_full(Boolean full) {
        is_full = full;
    }

    public void setIs_new(Boolean new_flag) {
        is_new = new_flag;
    }

    public void setIs_recommended_by_gr(Boolean is_recommended_by_gr) {
        this.is_recommended_by_gr = is_recommended_by_gr;
    }

    public void setLarge_area_cd(String large_area_cd) {
        this.large_area_cd = large_area_cd;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public void setLayout(String layout) {
        this.layout = layout;
    }

    public void setLiked(Boolean liked) {
        this.liked = liked;
    }

    public void setLiked_count(Integer liked_count) {
        this.liked_count = liked_count;
    }

    public void setLine_name(String line_name) {
        this.line_name = line_name;
    }

    public void setList_image_path_1(String list_image_path_1) {
        this.list_image_path_1 = list_image_path_1;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public void setManagement_cost(String management_cost) {
        this.management_cost = management_cost;
    }

    public void setManagement_fee(String management_fee) {
        this.management_fee = management_fee;
    }

    public void setMinutes(Integer minutes) {
        this.minutes = minutes;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNearest_stations(List<NearestStation> nearest_stations) {
        this.nearest_stations = nearest_stations;
    }

    public void setPet(Boolean pet) {
        this.pet = pet;
    }

    public void setRecommend_select(String recommend_select) {
        this.recommend_select = recommend_select;
    }

    public void setReheating(Boolean reheating) {
        this.reheating = reheating;
    }

    public void setRent_id(String rent_id) {
        this.rent_id = rent_id;
    }

    public void setRent_name(String rent_name) {
        this.rent_name = rent_name;
    }

    public void setRental_fee(String rental_fee) {
        this.rental_fee = rental_fee;
    }

    public void setRents_also(ArrayList<Rent> rents_also) {
        this.rents_also = rents_also;
    }

    public void setRents_same(ArrayList<Rent> rents_same) {
        this.rents_same = rents_same;
    }

    public void setRents_similar(ArrayList<Rent> rents_similar) {
        this.rents_similar = rents_similar;
    }

    public void setRequired_time_to_nearest_station(Integer required_time_to_nearest_station) {
        this.required_time_to_nearest_station = required_time_to_nearest_station;
    }

    public void setReward_fee(String reward_fee) {
        this.reward_fee = reward_fee;
    }

    public void setRoom_number(String room_number) {
        this.room_number = room_number;
    }

    public void setRoom_space(String room_space) {
        this.room_space = room_space;
    }

    public void setSame_building_count(int same_building_count) {
        this.same_building_count = same_building_count;
    }

    public void setShikibiki_fee(String shikibiki_fee) {
        this.shikibiki_fee = shikibiki_fee;
    }

    public void setSp_image_path(String sp_image_path) {
        this.sp_image_path = sp_image_path;
    }

    public void setStation_by(String station_by) {
        this.station_by = station_by;
    }

    public void setStation_name(String station_name) {
        this.station_name = station_name;
    }

    public void setStory(String story) {
        this.story = story;
    }

    public void setTheta_tag(String theta_tag) {
        this.theta_tag = theta_tag;
    }

    public void setTitle_by_gr(String title_by_gr) {
        this.title_by_gr = title_by_gr;
    }

    public void setTv_monitor(Boolean tv_monitor) {
        this.tv_monitor = tv_monitor;
    }

    public void setTwo_or_more_cooker(Boolean two_or_more_cooker) {
        this.two_or_more_cooker = two_or_more_cooker;
    }

    public void setWashlet(Boolean washlet) {
        this.washlet = washlet;
    }

    public void setWashstand_separated(Boolean washstand_separated) {
        this.washstand_separated = washstand_separated;
    }

    public void setWriter_id(String writer_id) {
        this.writer_id = writer_id;
    }
}
