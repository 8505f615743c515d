package jp.garlarel.model

import d.a.d.d_2
import d.a.d.g_2
import org.json.JSONObject

class Realestates {
    var result = ""
    var realestates: List<Rent> = arrayListOf()

    /**
     * Rebuilt on each read, so contains scans every entry per call.
     */
    val ids get() = realestates.map { it.id }

    fun contains(id: String) = ids.contains(id)

    companion object {
        // The JSONObject is turned back into a string before parsing.
        fun fromJson(json: JSONObject): Realestates = g_2()
            .c(d_2.LOWER_CASE_WITH_UNDERSCORES)
            .b().i(json.toString(), Realestates::class.java)
    }
}
