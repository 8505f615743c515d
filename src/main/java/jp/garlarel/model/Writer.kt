package jp.garlarel.model

import d.a.d.d_2
import d.a.d.g_2

class Writer {
    /**
     * Setters are private, so outside this class these fields are read-only.
     */
    var id: String? = null
        private set
    /**
     * Names the Java getter isPublishedAsWriter instead of getPublishedAsWriter.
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
        fun fromJson(jsonStr: String): Writer = g_2()
            .c(d_2.LOWER_CASE_WITH_UNDERSCORES)
            .b().i(jsonStr, Writer::class.java)
    }
}
