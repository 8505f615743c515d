/*
 * Holds one room search's conditions and converts them between three forms: the URL query that
 * queryDecode reads, the Japanese summary text built by the getJa methods, and the SearchSaved
 * record written by toSearchSavedResult and read back by convertFromSearchSavedResult. searchKey
 * names the location kind (station, area or commute) or the category that drives the search, and
 * several display and parsing methods branch on it. Each get...Query method returns an
 * "&name=value" fragment or an empty string, so the fragments can be concatenated. clone and
 * mergeAll copy the mutable condition objects so that two searches do not share them.
 */
package jp.garlarel.data;

import android.text.TextUtils;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import jp.garlarel.api.ApiEndpoints;
import jp.garlarel.api.AppPreferences;
import jp.garlarel.api.AppUtils;
import jp.garlarel.model.Commutes;
import jp.garlarel.model.LayoutType;
import jp.garlarel.model.RentalFee;
import jp.garlarel.model.RequiredConditions;
import jp.garlarel.model.RoomSpaces;
import jp.garlarel.model.SearchSaved;
import jp.garlarel.util.ListUtils;
import jp.garlarel.util.Logger;

/**
 * Serializable, so serializing a search also needs every referenced condition object to be
 * serializable.
 */
public class Search implements Serializable, Cloneable {

	public static final String CATEGORY = "category";
	public static final String STATION = "station";
	public static final String AREA = "area";
	public static final String COMMUTE = "commute";

	public static final int RENT_COUNT = 100;
	/**
	 * Key of the saved record this search was loaded from, set by convertFromSearchSavedResult;
	 * stays 0 otherwise and is not copied by mergeAll.
	 */
	private int search_id = 0;
	private String largeAreaCd = "";	//large_area_cd
	/**
	 * An empty string means no location kind or category is chosen, and the switches below then
	 * take their default branch.
	 */
	private String searchKey = ""; 	//station/area/commute/category
	private String categoryName = ""; //動的なカテゴリー
	private String categoryQuery = "";	//動的なカテゴリーのデータ
	/**
	 * Free-text keyword. getQQuery leaves it out of the query for category searches, and
	 * setLocationJaParam may fill it from saved summary text.
	 */
	private String q = "";

	private ArrayList<String> lines = new ArrayList<>();
	private Area area = new Area();
	private Station station = new Station();
	private Commutes commutes = new Commutes();

	private LatLngCondition latLngCondition = new LatLngCondition();

	private RequiredConditions requiredConditions = new RequiredConditions();
	private StronglyDesiredCondition stronglyConditions = new StronglyDesiredCondition();
	private String minFee = "";
	private String maxFee = "";
	/**
	 * Both positions start at -1; they are only stored and copied by mergeAll and never enter a
	 * query or a summary.
	 */
	private int minFeePos = -1;
	private int maxFeePos = -1;
	private String minSpace = "";
	private String maxSpace = "";
	private String minute = ""; //徒歩分数
	private BuildType buildType = new BuildType();
	private Layouts layouts = new Layouts();
	private boolean onlyStory = false; //ストーリーのみ
	private boolean onlyTheta = false; //360°写真付きのみ
	private boolean onlyRecommended = false; //当社からのおすすめ部屋のみ
	public String seasonal_code = "";
	/**
	 * Sort decoded from a query; getSort prefers it over the sort saved in preferences, and null
	 * means none was given.
	 */
	private SearchSort tempSort;
	private Timestamp id; //保存リストでそのまま引き継ぐやつ

	/**
	 * Starts each new search in the large area saved in preferences, or in an empty area when
	 * loading it throws a NullPointerException.
	 */
	public Search() {
		try {
			this.largeAreaCd = AppPreferences.loadLargeArea().getLarge_area_cd();
		} catch (NullPointerException e) {
			this.largeAreaCd = "";
		}
	}

	/**
	 * queryDecode runs first so that searchKey is already derived from the parameters before the
	 * summary text is applied. A title equal to the category label that getSearchKeyJa returns
	 * marks a category search; any other title sends the text to setLocationJaParam as keyword and
	 * location names.
	 */
	public void convertFromSearchSavedResult(SearchSaved searchSaved) {
		this.search_id = searchSaved.getSearch_key();
		this.largeAreaCd = searchSaved.getLarge_area_cd();
		queryDecode(searchSaved.getSearch_parameter());
		if (searchSaved.getSearch_type_title().equals("カテゴリ")) {
			this.searchKey = CATEGORY;
			this.categoryName = searchSaved.getSearch_type_text();
		} else {
			setLocationJaParam(searchSaved.getSearch_type_text());
		}
	}

	/**
	 * Splits like String.split but keeps every empty piece, trailing ones included: "1--" gives
	 * "1", "" and "", where split would give only "1". Each cut skips one character past the
	 * match, so the separator is expected to be one character long, and text without it comes back
	 * as a one-element array.
	 */
	public static String[] splitContainBlank(String str, String separator){
		ArrayList<String> list = new ArrayList<>();
		int index;

		while(str.contains(separator)){
			index = str.indexOf(separator);
			list.add(str.substring(0, index));
			str = str.substring(index + 1);
		}

		list.add(str);
		return list.toArray(new String[list.size()]);
	}

	/**
	 * Fills this search from a URL query. The first character is dropped, so the text must start
	 * with a prefix such as the "?" that toSearchSavedResult writes. Each pair is split on "=" and
	 * its value on "-". Because split drops trailing empty pieces, "50-" yields only "50". Unknown
	 * keys, user_id among them, are ignored, and area, station and lines are added to rather than
	 * replaced.
	 */
	public void queryDecode(String urlQuery) {
		String[] queries = urlQuery.substring(1, urlQuery.length()).split("&", 0);
		String locationJaParam = "";
		// The three commute parameters arrive separately, so they are collected here and combined
		// only after every pair has been read.
		HashMap<String, String[]> commutesMap = new HashMap<>();
		String[] values;
		for (String queryRaw : queries) {
			try {
				String[] query = queryRaw.split("=", 0);
				// A key without "=" still reads values[0] as an empty string.
				values = new String[] {""};
				if (query.length > 1) {
					values = query[1].split("-", 0);
				}

				switch (query[0]) {
					case "search_type_text":
						try {
							locationJaParam = URLDecoder.decode(values[0], "UTF-8");
						} catch (UnsupportedEncodingException ignored) {
							AppUtils.showToast("入力された文字のエンコードがサポートされていません。");
						}
						break;
					case "large_area_cd":
						if (AppUtils.isNotEmpty(values[0])) {
							this.largeAreaCd = values[0];
						} else {
							this.largeAreaCd = "";
						}
						break;
					case "q":
						// The keyword is read whole: URL encoding keeps '-', which is not a
						// separator here.
						if (query.length > 1) {
							try {
								setQ(URLDecoder.decode(query[1], "UTF-8"));
							} catch (UnsupportedEncodingException ignored) {
								AppUtils.showToast("入力された文字のエンコードがサポートされていません。");
							}
						}
						break;
					case "small_area_cd":
						Area area = getArea();
						// Codes go into the existing area with empty names, so areas already
						// present are kept.
						for (String one : values) {
							area.add(one, "");
						}
						break;
					case "lines":
						// Appends to the current lines instead of replacing them.
						lines.addAll(Arrays.asList(values));
						break;
					case "stations":
						Station station = getStation();
						for (String one : values) {
							station.add(one, "");
						}
						this.station = station;
						break;
					case "commuting_stations":
						// Each station name is URL-decoded on its own. If decoding fails, that
						// slot stays null.
						String[] commuting_stations = new String[values.length];
						for (int i = 0; i < values.length; i++) {
							try {
								commuting_stations[i] = URLDecoder.decode(values[i], "UTF-8");
							} catch (UnsupportedEncodingException ignored) {
								AppUtils.showToast("入力された文字のエンコードがサポートされていません。");
							}
						}
						commutesMap.put("commuting_stations", commuting_stations);
						break;
					case "upper_minute":
						commutesMap.put("upper_minute", values);
						break;
					case "transfer_count":
						// Uses the raw value with splitContainBlank so that empty counts keep
						// their slots: "1--" gives three entries to pair with three commuting
						// stations, where values would hold only one.
						String source = (query.length > 1) ? query[1] : "";
						commutesMap.put("transfer_count", splitContainBlank(source,"-"));
						break;
					case "rental_fee":
						// Each bound is set only when present: "-80" gives "" and "80", setting
						// minFee to "" and maxFee to "80", while "50-" gives only "50", so maxFee
						// keeps its earlier value.
						try {
							this.minFee = values[0];
						} catch (ArrayIndexOutOfBoundsException ignored) {
						}
						try {
							this.maxFee = values[1];
						} catch (ArrayIndexOutOfBoundsException ignored) {
						}
						break;
					case "room_space":
						// Unlike rental_fee, an empty part leaves the current space bound
						// unchanged instead of clearing it.
						if (!AppUtils.isEmpty(values[0])) {
							this.minSpace = values[0];
						}
						try {
							if (!AppUtils.isEmpty(values[1])) {
								this.maxSpace = values[1];
							}
						} catch (ArrayIndexOutOfBoundsException ignored) {
						}
						break;
                    case "sort":
                        this.tempSort = SearchSort.Companion.fromParam(values[0]);
                        break;
                    case "walk_minutes":
						this.minute = values[0];
						break;
					case "layout":
						// A new Layouts is built, so layouts held before decoding are replaced
						// rather than merged.
						Layouts layouts = new Layouts();
						for (String one : values) {
							layouts.add(one);
						}
						this.layouts = layouts;
						break;
					case "building_type":
						// A new BuildType is built here as well, so building types held before
						// decoding are discarded.
						BuildType buildType = new BuildType();
						for (String one : values) {
							buildType.setType(one);
						}
						this.buildType = buildType;
						break;
					case "required_condition":
						// A new RequiredConditions object is built here too, so earlier required
						// conditions are dropped.
						RequiredConditions requiredConditions = new RequiredConditions();
						for (String one : values) {
							requiredConditions.addRequiredCondition(one);
						}
						this.requiredConditions = requiredConditions;
						break;
					case "seasonal_code":
						seasonal_code = values[0];
						break;
					case "strongly_desired_condition":
						// Each value that stronglyConditions refuses turns this into a category
						// search. When several values are refused, the last one ends up as
						// categoryQuery.
						for (String one : values) {
							setStronglyConditionsOrCategory(one, "");
						}
						break;
					case "story_select":
						// Any value other than "1" clears the flag.
						if (values[0].equals("1")) {
							setOnlyStory(true);
						} else {
							setOnlyStory(false);
						}
						break;
					case "theta_tag_select":
						if (values[0].equals("1")) {
							setOnlyTheta(true);
						} else {
							setOnlyTheta(false);
						}
						break;
					default:
						break;
				}
			} catch (Exception e) {
				// A failure in one pair is logged, and decoding goes on with the next pair.
				Logger.logException(e);
			}
		}

		if (!commutesMap.isEmpty()) {
			// Commutes are rebuilt only when all three arrays have the same length, and their
			// entries are paired by index. Otherwise the previous commutes stay.
			if ((commutesMap.get("commuting_stations").length == commutesMap.get("upper_minute").length) &&
					(commutesMap.get("commuting_stations").length == commutesMap.get("transfer_count").length)) {
				commutes = new Commutes(commutesMap.get("commuting_stations"), commutesMap.get("upper_minute"), commutesMap.get("transfer_count"));
			}
		}

		// The location kind is chosen in the order station, area, commute. When none of them is
		// set, searchKey keeps its value, for example a CATEGORY key set by a strongly desired
		// condition above.
		if (AppUtils.isNotEmpty(getStation().getQuery())) {
			searchKey = STATION;
		} else if (AppUtils.isNotEmpty(getArea().getQuery())) {
			searchKey = AREA;
		} else if (AppUtils.isNotEmpty(getCommutes().getQuery())) {
			searchKey = COMMUTE;
		}
		// Runs last because it branches on the searchKey chosen just above.
		setLocationJaParam(locationJaParam);
	}

	/**
	 * Reads summary text in the form that getSearchKeyDetailJa builds and toSearchSavedResult
	 * stores, turning its full-width slash and Japanese comma back into ASCII. With two parts, the
	 * first is the keyword. The last part holds location names for STATION or AREA, and is the
	 * keyword for other keys. For example, "kw／X、Y" under STATION sets q to "kw" and adds stations
	 * named X and Y with empty codes.
	 */
	private void setLocationJaParam(String locationJaParam) {
		if (TextUtils.isEmpty(locationJaParam)) return;
		String[] locationJaParams = locationJaParam.replace("／", "/").replace("、", ",").split("/", 0);
		// Text made only of slashes, such as "/", splits into no parts.
		if (locationJaParams.length == 0) {
			return;
		}

		if (locationJaParams.length == 2) {
			if (!q.equals(locationJaParams[0])) {
				q = locationJaParams[0];
			}
		}

		// A last part equal to the keyword means the text held only the keyword, so no names are
		// added.
		if (q.equals(locationJaParams[locationJaParams.length - 1])) {
			return;
		}

		switch (searchKey) {
			case STATION:
				for (String one : locationJaParams[locationJaParams.length - 1].split(",", 0)) {
					station.add("", one);
				}
				break;
			case AREA:
				for (String one : locationJaParams[locationJaParams.length - 1].split(",", 0)) {
					area.add("", one);
				}
				break;
			case COMMUTE:
				// Commute names are not parsed back; commutes come only from the query parameters.
				break;
			default:
				if (!q.equals(locationJaParams[locationJaParams.length - 1])) {
					q = locationJaParams[locationJaParams.length - 1];
					Logger.logInfo(locationJaParams[locationJaParams.length - 1]);
				}
				break;
		}
	}

	@Override
	public Search clone() {
		Search cloned = new Search();
		try {
			// super.clone copies the fields shallowly, and mergeAll then replaces the lists and
			// condition objects with copies. mergeAll copies the build types into the existing
			// buildType, so the clone gets its own first. If anything throws, a fresh default
			// Search is returned instead.
			cloned = (Search) super.clone();
			cloned.buildType = buildType.clone();
			cloned.mergeAll(this);
		} catch (Exception e) {
			Logger.logException(e);
		}
		return cloned;
	}

	//同じ内容のcriteriaがlistの中にあったら一致したうちの一番上のものを表す、なかったら-1を返す
	public int isExistIn(List<Search> list) {
		if (list == null) return -1;
		if (list.size() < 1) return -1;

		// Searches match when buildSearchQuery gives the same string, so fields it leaves out do
		// not affect the result. This search's query is built once, before the loop.
		String query = ApiEndpoints.buildSearchQuery(this);

		for (int i = 0; i < list.size(); i++) {
			if (ApiEndpoints.buildSearchQuery(list.get(i)).equals(query)) {
				return i;
			}
		}

		return -1;
	}

	public String getSearchKeyJa() {
		switch (searchKey) {
			case STATION:
				return "沿線";
			case AREA:
				return "エリア";
			case CATEGORY:
				return "カテゴリ";
			case COMMUTE:
				return "通勤通学時間";
			default:
				return "";
		}
	}

	/**
	 * Returns the fixed label when isAll is true. Otherwise it joins location, fee, layouts and
	 * the other conditions with "/".
	 */
	public String getAllJa() {
		if (isAll()) return "すべて";
		ArrayList<String> paramsList = new ArrayList<>();
		paramsList.add(getSearchKeyDetailJa());
		paramsList.add(RentalFee.getTermJaRaw(getMin_fee(), getMax_fee()));
		paramsList.add(LayoutType.getChosenJa(getLayouts(), ","));
		paramsList.add(getJaDesireCondition());
		return ListUtils.join("/", paramsList);
	}

	/**
	 * A category search shows only its category name. Any other search shows the keyword first,
	 * then the names of the current location kind. toSearchSavedResult stores this text and
	 * setLocationJaParam parses it back, so the order of the parts matters.
	 */
	public String getSearchKeyDetailJa() {
		if (searchKey.equals(CATEGORY)) {
			return categoryName;
		}
		ArrayList<String> paramsList = new ArrayList<>();
		if (!AppUtils.isEmpty(q)) paramsList.add(q);
		switch (searchKey) {
			case STATION:
				paramsList.add(station.getJa(","));
				break;
			case AREA:
				paramsList.add(area.getJa(","));
				break;
			case COMMUTE:
				paramsList.add(commutes.getJa(","));
				break;
		}
		return ListUtils.join("/", paramsList);
	}

	public String getJaLocationCondition() {
		switch (searchKey) {
			case STATION:
				return station.getJa(",");
			case AREA:
				return area.getJa(",");
			case COMMUTE:
				return commutes.getJa(",");
			default:
				return "";
		}
	}

	/**
	 * Unlike getSearchKeyDetailJa, this adds q even when it is empty and treats category searches
	 * the same as the rest.
	 */
	public String getJaLocationWordCondition() {
		ArrayList<String> paramsList = new ArrayList<>();
		paramsList.add(q);
		switch (searchKey) {
			case STATION:
				paramsList.add(station.getJa(","));
				break;
			case AREA:
				paramsList.add(area.getJa(","));
				break;
			case COMMUTE:
				paramsList.add(commutes.getJa(","));
				break;
		}
		return ListUtils.join("/", paramsList);
	}

	/**
	 * True only when every query fragment checked below is empty. Lines, lat/lng, seasonal_code
	 * and the onlyStory, onlyTheta and onlyRecommended flags are not checked.
	 */
	public boolean isAll() {
		if (AppUtils.isNotEmpty(categoryName)) return false;
		if (AppUtils.isNotEmpty(getQQuery())) return false;
		if (AppUtils.isNotEmpty(area.getQuery())) return false;
		if (AppUtils.isNotEmpty(station.getQuery())) return false;
		if (AppUtils.isNotEmpty(commutes.getQuery())) return false;
		if (AppUtils.isNotEmpty(requiredConditions.getQuery())) return false;
		if (AppUtils.isNotEmpty(stronglyConditions.getQuery())) return false;
		if (AppUtils.isNotEmpty(getRentalFeeQuery())) return false;
		if (AppUtils.isNotEmpty(getSpaceQuery())) return false;
		if (AppUtils.isNotEmpty(getMinutesQuery())) return false;
		if (AppUtils.isNotEmpty(buildType.getQuery())) return false;
		if (AppUtils.isNotEmpty(layouts.getQuery())) return false;
		return true;
	}

	public boolean hasCategoryCondition() {
		// True when the category query carries a strongly desired condition other than
		// is_recommend.
		return AppUtils.isNotEmpty(categoryQuery) && categoryQuery.contains("strongly_desired_condition=") && !categoryQuery.contains("strongly_desired_condition=is_recommend");
	}

	public boolean hasStationCondition() {
		return AppUtils.isNotEmpty(station.getQuery());
	}
	public boolean hasAreaCondition() {
		return AppUtils.isNotEmpty(area.getQuery());
	}
	public boolean hasCommuteCondition() {
		return AppUtils.isNotEmpty(commutes.getQuery());
	}

	public boolean hasLatLngCondition() {
		return latLngCondition.hasQuery();
	}

	public boolean hasKeywordCondition() {
		return AppUtils.isNotEmpty(q);
	}

	public boolean hasDesireCondition() {
		return !AppUtils.isEmpty(getJaDesireCondition());
	}

	public boolean hasSpaceCondition() {
		return !AppUtils.isEmpty(minSpace) || !AppUtils.isEmpty(maxSpace);
	}
	public boolean hasMinutesCondition() {
		return !AppUtils.isEmpty(minute);
	}
	public boolean hasFeeCondition() {
		return !AppUtils.isEmpty(minFee) || !AppUtils.isEmpty(maxFee);
	}
	public boolean hasLayoutCondition() {
		return !AppUtils.isEmpty(layouts.getQuery());
	}
	public boolean hasLocationCondition() {
		// Also counts lines, which isAll does not check.
		return !TextUtils.isEmpty(getLineQuery()) || !TextUtils.isEmpty(area.getQuery()) || !TextUtils.isEmpty(station.getQuery()) || !TextUtils.isEmpty(commutes.getQuery());
	}

	public String getStorySelectValue() {
		return onlyStory ? "1" : "0";
	}

	/**
	 * The value is always "1" or "0", so this fragment and the theta fragment are never empty,
	 * unlike the other query methods.
	 */
	public String getStorySelectQuery() {
		return "&story_select=" + getStorySelectValue();
	}

	public String getThetaTagSelectValue() {
		return onlyTheta ? "1" : "0";
	}

	public String getThetaTagSelectQuery() {
		return "&theta_tag_select=" + getThetaTagSelectValue();
	}

	public String getSeasonalQuery() {
		// The fragment is left out entirely when the code is empty.
		if(!AppUtils.isEmpty(getSeasonal_code())){
			return "&seasonal_code=" + getSeasonal_code();
		}
		return "";
	}

	public String getSeasonal_code() {
		return seasonal_code;
	}

	public void setSeasonal_code(String seasonal_code) {
		this.seasonal_code = seasonal_code;
	}

	public String getRecommendedByGrValue() {
		return onlyRecommended ? "1" : "0";
	}

	public String getRecommendedByGrQuery() {
		return "&is_recommended_by_gr=" + getRecommendedByGrValue();
	}

	/**
	 * The keyword is URL-encoded as UTF-8 and left out for category searches. If encoding fails, a
	 * toast is shown and an empty fragment is returned.
	 */
	public String getQQuery() {
		String qQuery = "";
		if (!AppUtils.isEmpty(q)) {
			try {
				if (!searchKey.equals(CATEGORY)) {
					qQuery = "&q=" + URLEncoder.encode(getQ(), "UTF-8");
				}
			} catch (UnsupportedEncodingException e) {
				AppUtils.showToast("入力された文字のエンコードがサポートされていません。");
			}
		}
		return qQuery;
	}

	public String getLineQuery() {
		if (lines.size() > 0) {
			// Joins the lines with "-", the same separator queryDecode splits on.
			return "&lines=" + TextUtils.join("-", lines);
		} else {
			return "";
		}
	}

	/**
	 * Joins required conditions, walking minutes, room space, strongly desired conditions and
	 * building types with "/". Minutes and space are added only when present.
	 */
	public String getJaDesireCondition() {
		ArrayList strList = new ArrayList();
		strList.add(requiredConditions.getStrJa(","));
		if(!minute.isEmpty()){
			strList.add(minute + "分以内");
		}
		if (!AppUtils.isEmpty(RoomSpaces.getTermJa(minSpace, maxSpace))) {
			strList.add(RoomSpaces.getTermJa(minSpace, maxSpace));
		}
		strList.add(stronglyConditions.getJa(","));
		strList.add(buildType.getChosenJa(","));
		return ListUtils.join("/", strList);
	}

	public String getJaLayouts() {
		return LayoutType.getChosenJa(getLayouts(), ",");
	}

	public String getRentalFeeValue() {
		if (!AppUtils.isEmpty(getMin_fee()) || !AppUtils.isEmpty(getMax_fee())) {
			return getMin_fee() + "-" + getMax_fee();
		} else {
			return "";
		}
	}

	public String getJaRentalFee() {
		return RentalFee.getTermJaRaw(minFee, maxFee);
	}

	public String getJaRentalFeeMin() {
		return RentalFee.getJaMinOnly(minFee);
	}

	public String getJaRentalFeeMax() {
		return RentalFee.getJaMaxOnly(maxFee);
	}

	public String getRentalFeeQuery() {
		if (!AppUtils.isEmpty(getMin_fee()) || !AppUtils.isEmpty(getMax_fee())) {
			// An empty bound stays empty on its side of the dash: min "5" with no max gives
			// "&rental_fee=5-", which queryDecode reads back as min "5" only.
			return "&rental_fee=" + getMin_fee() + "-" + getMax_fee();
		} else {
			return "";
		}
	}

	public String getSpaceValue() {
		if (!AppUtils.isEmpty(getMin_space()) || !AppUtils.isEmpty(getMax_space())) {
			return getMin_space() + "-" + getMax_space();
		} else {
			return "";
		}
	}

	public String getSpaceQuery() {
		if (!AppUtils.isEmpty(getMin_space()) || !AppUtils.isEmpty(getMax_space())) {
			// Uses the same dash format as the fee, and queryDecode's room_space case reads it
			// back.
			return "&room_space=" + getMin_space() + "-" + getMax_space();
		} else {
			return "";
		}
	}

	public String getMinutesValue() {
		if (!AppUtils.isEmpty(getMinute())) {
			return getMinute();
		} else {
			return "";
		}
	}

	public String getMinutesQuery() {
		if (!AppUtils.isEmpty(getMinute())) {
			return "&walk_minutes=" + getMinute();
		} else {
			return "";
		}
	}

	public Timestamp getId() {
		return id;
	}

	public void setId(Timestamp id) {
		this.id = id;
	}

	public String getLargeAreaCd() {
		return largeAreaCd;
	}

	public void setLargeAreaCd(String largeAreaCd) {
		this.largeAreaCd = largeAreaCd;
	}

	public int getSearch_id() {
		return search_id;
	}

	public void setSearch_id(int search_id) {
		this.search_id = search_id;
	}

	public String getQ() {
		return q;
	}

	public void setQ(String q) {
		this.q = q;
	}

	public ArrayList<String> getLines() {
		return lines;
	}

	public void setLines(ArrayList<String> lines) {
		this.lines = lines;
	}

	public Area getArea() {
		return area;
	}

	public void setArea(Area area) {
		this.area = area;
	}

	public Station getStation() {
		return station;
	}

	public void setStation(Station station) {
		this.station = station;
	}

	public Commutes getCommutes() {
		return commutes;
	}

	public void setCommutes(Commutes commutes) {
		this.commutes = commutes;
	}

	public void setRequired_conditions(RequiredConditions requiredConditions) {
		this.requiredConditions = requiredConditions;
	}

	public void setStrongly_conditions(StronglyDesiredCondition stronglyConditions) {
		this.stronglyConditions = stronglyConditions;
	}

	public RequiredConditions getRequired_conditions() {
		return requiredConditions;
	}

	public StronglyDesiredCondition getStrongly_conditions() {
		return stronglyConditions;
	}

	public String getMin_fee() {
		return minFee;
	}

	public void setMin_fee(String min_fee) {
		this.minFee = min_fee;
	}

	public int getMinFeePos() {
		return minFeePos;
	}

	public void setMinFeePos(int minFeePos) {
		this.minFeePos = minFeePos;
	}

	public String getMax_fee() {
		return maxFee;
	}

	public void setMax_fee(String max_fee) {
		this.maxFee = max_fee;
	}

	public int getMaxFeePos() {
		return maxFeePos;
	}

	public void setMaxFeePos(int maxFeePos) {
		this.maxFeePos = maxFeePos;
	}

	public String getMin_space() {
		return minSpace;
	}

	public void setMin_space(String min_space) {
		this.minSpace = min_space;
	}

	public String getMax_space() {
		return maxSpace;
	}

	public void setMax_space(String max_space) {
		this.maxSpace = max_space;
	}

	public String getMinute() {
		return minute;
	}

	public void setMinute(String minute) {
		this.minute = minute;
	}

	public Layouts getLayouts() {
		return layouts;
	}

	public void setLayouts(Layouts layouts) {
		this.layouts = layouts;
	}

	public BuildType getBuild_type() {
		return buildType;
	}

	public void setBuild_type(BuildType build_type) {
		this.buildType = build_type;
	}

	public SearchSort getTempSort() {
		return tempSort;
	}

	public void setTempSort(SearchSort tempSort) {
		this.tempSort = tempSort;
	}

	public SearchSort getSort() {
		// Falls back in order: the decoded tempSort, then the sort saved in preferences, then
		// RECOMMENDED_DESC.
		if (tempSort != null) {
			return tempSort;
		} else if (AppPreferences.loadSearchSort() != null) {
			return AppPreferences.loadSearchSort();
		} else {
			return SearchSort.RECOMMENDED_DESC;
		}
	}

	public String getSortParam() {
		return getSort().getParam();
	}

	public String getSearch_key() {
		return searchKey;
	}

	public void setSearch_key(String searchKey) {
		this.searchKey = searchKey;
	}

	public boolean isOnlyStory() {
		return onlyStory;
	}

	public void setOnlyStory(boolean onlyStory) {
		this.onlyStory = onlyStory;
	}

	public boolean isOnlyRecommended() {
		return onlyRecommended;
	}

	public void setOnlyRecommended(boolean onlyRecommended) {
		this.onlyRecommended = onlyRecommended;
	}

	public boolean isSingle() {
		// The flags are found by substring search in the raw category query text.
		return categoryQuery.contains("is_single_life");
	}
	public boolean isDouble() {
		return categoryQuery.contains("is_double_life");
	}
	public boolean isSingleDouble() {
		return categoryQuery.contains("is_single_life") || categoryQuery.contains("is_double_life");
	}
	/**
	 * A condition that the strongly desired set accepts is kept there. When addCondition returns
	 * false, the search becomes a category search whose query is that single condition and whose
	 * name is category_title.
	 */
	public void setStronglyConditionsOrCategory(String strongly_desired_condition, String category_title) {
		if (!stronglyConditions.addCondition(strongly_desired_condition)) {
			setSearch_key(Search.CATEGORY);
			setCategory_query("strongly_desired_condition=" + strongly_desired_condition);
			setCategory_name(category_title);
		}
	}

	/**
	 * searchKey is cleared only when it was CATEGORY, so a chosen location kind survives.
	 */
	public void resetCategory() {
		categoryName = "";
		categoryQuery = "";
		if (searchKey.equals(CATEGORY)) {
			searchKey = "";
		}
	}

	/**
	 * Clears every location kind and the lines but keeps a CATEGORY key. q and latLngCondition are
	 * left untouched.
	 */
	public void resetLocation() {
		station.deleteAll();
		area.deleteAll();
		commutes.deleteAll();
		lines.clear();
		if (AppUtils.isNotEmpty(searchKey) && !searchKey.equals(CATEGORY)) {
			searchKey = "";
		}
	}

	public LatLngCondition getLatLngCondition() {
		return latLngCondition;
	}

	public void setLatLngCondition(LatLngCondition latLngCondition) {
		this.latLngCondition = latLngCondition;
	}

	/**
	 * Copies s into this search. Lists and condition objects are cloned or copied so the two
	 * searches do not share them. search_id, seasonal_code and the category name and query are not
	 * copied, although searchKey is.
	 */
	public void mergeAll(Search s) {
		setId(s.getId());
		setTempSort(s.getTempSort());
		setLargeAreaCd(s.getLargeAreaCd());
		setSearch_key(s.getSearch_key());
		setQ(s.getQ());
		setLines(new ArrayList<>(s.getLines()));
		setStation(s.getStation().clone());
		setArea(s.getArea().clone());
		setCommutes(s.getCommutes().clone());
		setLatLngCondition(s.getLatLngCondition().clone());
		setMax_fee(s.getMax_fee());
		setMaxFeePos(s.getMaxFeePos());
		setMin_fee(s.getMin_fee());
		setMinFeePos(s.getMinFeePos());
		setLayouts(s.getLayouts().clone());
		mergeDesire(s);
	}

	/**
	 * Building types are written into this search's existing BuildType rather than replacing it,
	 * so anything else holding that object sees the change.
	 */
	public void mergeDesire(Search s) {
		setStrongly_conditions(s.getStrongly_conditions().clone());
		setMinute(s.getMinute());
		setMax_space(s.getMax_space());
		setMin_space(s.getMin_space());
		setRequired_conditions(s.getRequired_conditions().copy());
		buildType.setMansion(s.getBuild_type().getMansion());
		buildType.setApartment(s.getBuild_type().getApartment());
		buildType.setHouse(s.getBuild_type().getHouse());
		setOnlyStory(s.isOnlyStory());
		setOnlyTheta(s.isOnlyTheta());
		setOnlyRecommended(s.isOnlyRecommended());
		setId(s.getId());
	}

	public String getCategory_query() {
		return categoryQuery;
	}

	public void setCategory_query(String categoryQuery) {
		this.categoryQuery = categoryQuery;
	}

	public String getCategory_name() {
		return categoryName;
	}

	public void setCategory_name(String categoryName) {
		this.categoryName = categoryName;
	}

	public boolean isOnlyTheta() {
		return onlyTheta;
	}

	public void setOnlyTheta(boolean onlyTheta) {
		this.onlyTheta = onlyTheta;
	}

	/**
	 * Builds the saved record. Its title comes from getSearchKeyJa, and its summary text turns "/"
	 * and "," into the full-width slash and Japanese comma, which setLocationJaParam converts back
	 * when the record is loaded.
	 */
	public SearchSaved toSearchSavedResult() {
		SearchSaved searchSaved = new SearchSaved();
		searchSaved.setSearch_type_title(getSearchKeyJa());
		searchSaved.setSearch_type_text(getSearchKeyDetailJa().replace("/", "／").replace(",","、"));
		searchSaved.setSearch_condition_title("条件");
		ArrayList strList = new ArrayList();
		strList.add(stronglyConditions.getJa("／").replace("カスタマイズ可","カスタマイズ可能なお部屋"));
		strList.add(requiredConditions.getStrJa("／"));
		if(!minute.isEmpty()){
			strList.add(minute + "分");
		}
		strList.add(buildType.getChosenJa("／"));
		searchSaved.setSearch_condition_text(ListUtils.join("／", strList));
		searchSaved.setSearch_space_title("家賃/広さ/間取り");
		ArrayList paramsList = new ArrayList();
		// Rewrites the fee unit: "7.5万" becomes "75,000" and "8万" becomes "80,000". The ".5" form
		// must be replaced first, or "7.5万" would turn into "7.50,000".
		String jaRentalFee = RentalFee.getTermJaRaw(minFee, maxFee).replace(".5万","5,000").replace("万","0,000");
		if (!AppUtils.isEmpty(jaRentalFee)) paramsList.add(jaRentalFee);
		String jaRoomSpaces = RoomSpaces.getTermJa(minSpace, maxSpace);
		if (!AppUtils.isEmpty(jaRoomSpaces)) paramsList.add(jaRoomSpaces);
		String jaLayout = LayoutType.getChosenJa(layouts, "、");
		if (!AppUtils.isEmpty(jaLayout)) paramsList.add(jaLayout);
		searchSaved.setSearch_space_text(ListUtils.join("／", paramsList));
		// The parameter starts with "?", which queryDecode drops before splitting, and queryDecode
		// ignores user_id when reading it back. A stored user is needed here.
		searchSaved.setSearch_parameter("?user_id=" + AppPreferences.loadUser().getUser_id() + ApiEndpoints.searchQuery(this, 0));

		return searchSaved;
	}

}
