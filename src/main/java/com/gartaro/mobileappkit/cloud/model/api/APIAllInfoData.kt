/*
 * Gson wrapper holding one user object under the "user" key.
 */
package com.gartaro.mobileappkit.cloud.model.api

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class APIAllInfoData(
    @SerializedName("user")
    val user: APIUser
)
