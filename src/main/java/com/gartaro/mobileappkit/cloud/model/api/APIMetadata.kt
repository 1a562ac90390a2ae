/*
 * Holds the metadata block of API responses; Gson fills each property from the JSON key named in
 * its SerializedName, including the capitalized "Environment" key.
 */
package com.gartaro.mobileappkit.cloud.model.api

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class APIMetadata(
    @SerializedName("status")
    val status: Int,
    @SerializedName("msg")
    val msg: String,
    @SerializedName("resource")
    val resource: String,
    @SerializedName("method")
    val method: String,
    @SerializedName("Environment")
    val environment: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("version")
    val version: String,
    @SerializedName("date")
    val date: String
)
