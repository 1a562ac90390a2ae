package com.gartaro.mobileappkit.cloud.model.api

import androidx.annotation.Keep
import u3.c_2

/**
 * Metadata is keyed "_metadata", unlike "$metadata" in APIProfileArrayResponse. data is non-null
 * here.
 */
@Keep
data class APIResponse(
    @c_2("_metadata")
    val Metadata: APIMetadata,
    @c_2("data")
    val data: APIData,
    @c_2("errors")
    val errors: List<APIError>
)
