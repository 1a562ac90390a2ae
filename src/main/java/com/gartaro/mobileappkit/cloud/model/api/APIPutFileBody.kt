/*
 * Body for PUT file updates: it has no description, and data is nullable, so Gson leaves it out by
 * default when null.
 */
package com.gartaro.mobileappkit.cloud.model.api

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class APIPutFileBody(
    @SerializedName("data")
    val data: String?,
    @SerializedName("name")
    val name: String,
    @SerializedName("type")
    val type: String,
    @SerializedName("encoding")
    val encoding: String
)
