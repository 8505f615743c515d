/*
 * Turns a JSONObject into a result string and a list of Rent entries by passing its text to Gson
 * with snake_case keys.
 */
package jp.garlarel.model

import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import org.json.JSONObject

class Realestates {
    var result = ""
    var realestates: List<Rent> = arrayListOf()

    val ids get() = realestates.map { it.id }

    /**
     * Rebuilds the id list on every call, so each check is linear in the list size.
     */
    fun contains(id: String) = ids.contains(id)

    companion object {
        fun fromJson(json: JSONObject): Realestates = GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .create().fromJson(json.toString(), Realestates::class.java)
    }
}
