package com.gartaro.mobileappkit.cloud.model.api

import androidx.annotation.Keep
import u3.c_2

/**
 * The backslash keeps "$metadata" literal rather than a string template. data may be null.
 */
@Keep
data class APIProfileArrayResponse(
    @c_2("\$metadata")
    val metadata: APIMetadata,
    @c_2("data")
    val data: List<APIProfileData>?,
    @c_2("errors")
    val errors: List<APIError>
)
