package jp.garlarel.model

import d.a.d.d_2
import d.a.d.g_2

class MediumAreas {
    var mediumAreas: ArrayList<MediumArea> = arrayListOf()

    companion object {
        // Each call builds a new g_2 instance before parsing the string.
        fun fromJson(jsonStr: String): MediumAreas = g_2()
            .c(d_2.LOWER_CASE_WITH_UNDERSCORES)
            .b().i(jsonStr, MediumAreas::class.java)
    }
}
