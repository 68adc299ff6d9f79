/*
 * Gson mapping of a JSON object holding six string lists: one horizontal list and five vertical
 * ones whose keys name number ranges. Each list starts empty, so a key absent from the JSON leaves
 * an empty list.
 */
package com.dorredor.cstable.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class RowColModel {
    @SerializedName("horizantal")
    @Expose
    var horizantal: ArrayList<String> = arrayListOf()

    @SerializedName("vertical_1_50")
    @Expose
    var vertical_1_50: ArrayList<String> = arrayListOf()

    @SerializedName("vertical_51_100")
    @Expose
    var vertical_51_100: ArrayList<String> = arrayListOf()

    @SerializedName("vertical_101_150")
    @Expose
    var vertical_101_150: ArrayList<String> = arrayListOf()

    @SerializedName("vertical_151_200")
    @Expose
    var vertical_151_200: ArrayList<String> = arrayListOf()

    @SerializedName("vertical_201_1000")
    @Expose
    var vertical_201_1000: ArrayList<String> = arrayListOf()
}
