/*
 * Defines sort orders, each pairing a display label and a request parameter value with an
 * in-memory Comparator over Rent; labels lists every label in declaration order.
 */
package jp.garlarel.data

import jp.garlarel.model.Rent

enum class MyroomSort(val label: String, val param: String) {
    REGISTRATION_DESC("登録した順", "new_like_recent_desc"),
    RENTAL_FEE_ASC("賃料が安い順", "rental_fee_asc"),
    RENTAL_FEE_DESC("賃料が高い順", "rental_fee_desc"),
    ROOM_SPACE_DESC("広い順", "room_space_wide_desc"),
    DISTANCE_STATION_ASC("駅から近い順", "station_type")
    ;

    val myroomComparator: Comparator<Rent>
        get() = when (this) {
            // Every pair compares equal, so a stable sort keeps the incoming order.
            REGISTRATION_DESC -> Comparator { _, _ -> 0 }
            RENTAL_FEE_ASC -> Comparator { o1, o2 -> o1.rentalFeeInt - o2.rentalFeeInt }
            RENTAL_FEE_DESC -> Comparator { o1, o2 -> -(o1.rentalFeeInt - o2.rentalFeeInt) }
            // The area difference is scaled by 100 before truncation, so gaps under 0.01 tie; for
            // example, 25.5 against 25.0 gives -50, putting the larger room first.
            ROOM_SPACE_DESC -> Comparator { o1, o2 -> -(o1.roomSpaceDouble - o2.roomSpaceDouble).times(100).toInt() }
            DISTANCE_STATION_ASC -> Comparator { o1, o2 -> o1.minutes - o2.minutes }
        }

    companion object {
        val labels get() = values().map { it.label }.toTypedArray()
    }
}
