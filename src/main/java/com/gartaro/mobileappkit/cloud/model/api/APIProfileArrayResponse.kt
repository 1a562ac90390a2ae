/*
 * Response wrapping a list of profiles under the "$metadata" key; data may be null, while errors
 * is a non-null list.
 */
package com.gartaro.mobileappkit.cloud.model.api

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class APIProfileArrayResponse(
    @SerializedName("\$metadata")
    val metadata: APIMetadata,
    @SerializedName("data")
    val data: List<APIProfileData>?,
    @SerializedName("errors")
    val errors: List<APIError>
)
