/*
 * Body for uploading a file by POST, with the content as the data string plus its name, type,
 * encoding and description, all required.
 */
package com.gartaro.mobileappkit.cloud.model.api

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class APIPostFileBody(
    @SerializedName("name")
    val name: String,
    @SerializedName("encoding")
    val encoding: String,
    @SerializedName("description")
    val description: String,
    @SerializedName("type")
    val type: String,
    @SerializedName("data")
    val data: String
)
