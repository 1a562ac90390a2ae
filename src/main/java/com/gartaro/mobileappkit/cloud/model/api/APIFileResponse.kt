/*
 * Wraps a reply that carries a single file record, plus metadata and any errors.
 */
package com.gartaro.mobileappkit.cloud.model.api

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * This class reads its metadata from the plain "metadata" key, while the list reply uses
 * "$metadata".
 */
@Keep
data class APIFileResponse (
    @SerializedName("metadata")
    val metadata: APIMetadata,
    @SerializedName("data")
    val data: APIFileData,
    @SerializedName("errors")
    val errors: List<APIError>
)
