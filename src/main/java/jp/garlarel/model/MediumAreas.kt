package jp.garlarel.model

import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder

class MediumAreas {
    var mediumAreas: ArrayList<MediumArea> = arrayListOf()

    companion object {
        // Each call builds a new GsonBuilder instance before parsing the string.
        fun fromJson(jsonStr: String): MediumAreas = GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .create().fromJson(jsonStr, MediumAreas::class.java)
    }
}
