/*
 * One profile record from the API, mapping the JSON "_id" key to id; updatedDate stays a raw
 * string and is not parsed into a date.
 */
package com.gartaro.mobileappkit.cloud.model.api

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class APIProfileData(
    @SerializedName("_id")
    val id: String,
    @SerializedName("uid")
    val uid: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("brand")
    val brand: String,
    @SerializedName("category")
    val category: String,
    @SerializedName("updatedDate")
    val updatedDate: String
)
