package com.gartaro.mobileappkit.cloud.model.api

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

/**
 * Response containing registration status of current apk within cloud.
 *
 * @property isRegistered determine if apk is registered within cloud or not
 * @property errors api error information if any
 */
@Keep
data class APIDeviceIsRegisteredResponse(

    @SerializedName("\$metadata")
    val metadata: APIMetadata,

    @SerializedName("data")
    val isRegistered: Boolean,

    @SerializedName("errors")
    val errors: List<APIError>
)
