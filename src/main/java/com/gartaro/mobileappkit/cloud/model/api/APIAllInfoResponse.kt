/*
 * Gson response envelope holding metadata under "$metadata" (the backslash stops Kotlin string
 * templating), user data and an error list.
 */
package com.gartaro.mobileappkit.cloud.model.api

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class APIAllInfoResponse(
    @SerializedName("\$metadata")
    val metadata: APIMetadata,

    @SerializedName("data")
    val data: APIAllInfoData,

    @SerializedName("errors")
    val errors: List<APIError>
)
