package com.gartaro.mobileappkit.cloud.model.api

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName as FieldName

/**
 * Response containing registration status of current apk within cloud.
 *
 * @property isRegistered determine if apk is registered within cloud or not
 * @property errors api error information if any
 */
@Keep
data class APIDeviceIsRegisteredResponse(

    @FieldName("\$metadata")
    val metadata: APIMetadata,

    @FieldName("data")
    val isRegistered: Boolean,

    @FieldName("errors")
    val errors: List<APIError>
)
