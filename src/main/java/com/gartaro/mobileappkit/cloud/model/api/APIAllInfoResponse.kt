package com.gartaro.mobileappkit.cloud.model.api

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName as FieldName

/**
 * The wire key is literally "$metadata"; the backslash stops Kotlin string templating.
 */
@Keep
data class APIAllInfoResponse(
    @FieldName("\$metadata")
    val metadata: APIMetadata,

    @FieldName("data")
    val data: APIAllInfoData,

    @FieldName("errors")
    val errors: List<APIError>
)
