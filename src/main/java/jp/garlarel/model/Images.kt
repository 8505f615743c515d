package jp.garlarel.model

import d.a.d.d_2
import d.a.d.g_2

class Images {
    private val images = ArrayList<ImageUrl>()
    private var imageCount = 0
    class ImageUrl {
        internal val imageUrlP1 = ""
    }

    /**
     * Rebuilt on every read; an empty list when no images are held.
     */
    val imagePaths get() = images.map { it.imageUrlP1 }

    companion object {
        fun fromJson(jsonStr: String): Images = g_2()
            .c(d_2.LOWER_CASE_WITH_UNDERSCORES)
            .b().i(jsonStr, Images::class.java)
    }
}
