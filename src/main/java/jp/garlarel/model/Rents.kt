/*
 * Wraps a list of Rent entries with a found count. Instances come either from the constructor or
 * from Gson parsing a JSONObject's text with snake_case keys.
 */
package jp.garlarel.model

import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import org.json.JSONObject
import java.io.Serializable

class Rents(rents: List<Rent>): Serializable {
    var found = 0
        /**
         * Only Gson parsing can set this; the constructor leaves it at 0.
         */
        private set
    var rents: List<Rent> = arrayListOf()

    init {
        this.rents = rents
    }

    /**
     * Keys on rent_id, not on id as Realestates does.
     */
    val ids get() = rents.map { it.rent_id }

    fun contains(id: String) = ids.contains(id)

    /**
     * Throws IndexOutOfBoundsException unless i is in 0 until size().
     */
    fun getRent(i: Int) = rents[i]

    fun size() = rents.size

    companion object {
        fun fromJson(json: JSONObject): Rents = GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .create().fromJson(json.toString(), Rents::class.java)
    }
}
