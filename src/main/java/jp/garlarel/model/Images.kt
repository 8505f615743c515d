/*
 * Parses a JSON string with Gson into image entries and exposes each entry's imageUrlP1 as
 * imagePaths.
 */
package jp.garlarel.model

import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder

class Images {
    private val images = ArrayList<ImageUrl>()
    private var imageCount = 0
    class ImageUrl {
        /**
         * The snake_case policy maps this to the key image_url_p1, and Gson fills it by reflection
         * even though it is a val.
         */
        internal val imageUrlP1 = ""
    }

    val imagePaths get() = images.map { it.imageUrlP1 }

    companion object {
        fun fromJson(jsonStr: String): Images = GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .create().fromJson(jsonStr, Images::class.java)
    }
}
