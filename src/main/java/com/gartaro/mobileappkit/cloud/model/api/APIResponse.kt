/*
 * Single-object response whose metadata key is "_metadata", unlike the "$metadata" key in the
 * profile array response.
 */
package com.gartaro.mobileappkit.cloud.model.api

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class APIResponse(
    @SerializedName("_metadata")
    val Metadata: APIMetadata,
    @SerializedName("data")
    val data: APIData,
    @SerializedName("errors")
    val errors: List<APIError>
)
