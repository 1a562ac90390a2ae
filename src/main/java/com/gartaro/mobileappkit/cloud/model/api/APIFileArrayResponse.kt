/*
 * Wraps a list reply: metadata, a file list that may be null, and any errors.
 */
package com.gartaro.mobileappkit.cloud.model.api

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * The JSON key is literally "$metadata"; the backslash only escapes Kotlin string templating.
 */
@Keep
data class APIFileArrayResponse (
    @SerializedName("\$metadata")
    val metadata: APIMetadata,
    @SerializedName("data")
    val data: List<APIFileData>?,
    @SerializedName("errors")
    val errors: List<APIError>
)
