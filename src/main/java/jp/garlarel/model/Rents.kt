package jp.garlarel.model

import d.a.d.d_2
import d.a.d.g_2
import org.json.JSONObject
import java.io.Serializable

/**
 * The shown code never sets found, so it stays 0 for instances built with this constructor.
 */
class Rents(rents: List<Rent>): Serializable {
    var found = 0
        private set
    var rents: List<Rent> = arrayListOf()

    init {
        this.rents = rents
    }

    val ids get() = rents.map { it.rent_id }

    fun contains(id: String) = ids.contains(id)

    /**
     * Throws IndexOutOfBoundsException when i is outside 0 until size().
     */
    fun getRent(i: Int) = rents[i]

    fun size() = rents.size

    companion object {
        fun fromJson(json: JSONObject): Rents = g_2()
            .c(d_2.LOWER_CASE_WITH_UNDERSCORES)
            .b().i(json.toString(), Rents::class.java)
    }
}
