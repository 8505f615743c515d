/*
 * Parses a writer JSON string with Gson and snake_case keys. Every setter is private, so values
 * come only from parsing.
 */
package jp.garlarel.model

import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder

class Writer {
    var id: String? = null
        private set
    /**
     * Java sees the getter as isPublishedAsWriter; a missing published_as_writer key leaves false.
     */
    @get:JvmName("isPublishedAsWriter")
    var publishedAsWriter = false
        private set
    var writerName: String? = null
        private set
    var writerProfile: String? = null
        private set
    var imageUrl: String? = null
        private set

    companion object {
        fun fromJson(jsonStr: String): Writer = GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .create().fromJson(jsonStr, Writer::class.java)
    }
}
