/*
 * Enumerates sort orders for search results, each with a display label and a request parameter
 * value. The companion maps back to a constant from either value.
 */
package jp.garlarel.data

enum class SearchSort(val label: String, val param: String) {
    RECOMMENDED_DESC("人気順", "recommended_def_desc"),
    NEW_RENT_DESC("新着順", "new_rent_desc"),
    RENTAL_FEE_ASC("賃料が安い順", "rental_fee_asc"),
    RENTAL_FEE_DESC("賃料が高い順", "rental_fee_desc"),
    ROOM_SPACE_DESC("広い順", "room_space_wide_desc"),
    DISTANCE_STATION_ASC("駅から近い順", "station_type")
    ;

    companion object {
        val labels get() = values().map { it.label }.toTypedArray()
        /**
         * Matching is exact and case-sensitive, and the result is null when no constant matches.
         */
        fun fromParam(param: String): SearchSort? = values().firstOrNull { it.param == param }
        fun fromName(name: String): SearchSort? = values().firstOrNull { it.name == name }
    }
}
