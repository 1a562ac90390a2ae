/*
 * Holds one error entry from a server JSON reply, with each field filled by Gson from its
 * SerializedName key.
 */
package com.gartaro.mobileappkit.cloud.model.api

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Keep stops code shrinking from removing or renaming the fields that Gson finds by reflection.
 */
@Keep
data class APIError (
    @SerializedName("code")
    val code: String,
    @SerializedName("statusCode")
    val statusCode: Int,
    @SerializedName("name")
    val name: String,
    @SerializedName("text")
    val text: String,
    @SerializedName("message")
    val message: String,
    @SerializedName("stack")
    val stack: String
)
