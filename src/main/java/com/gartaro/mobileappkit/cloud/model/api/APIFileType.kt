/*
 * Describes a file's type as MIME type, extension, type name and title.
 */
package com.gartaro.mobileappkit.cloud.model.api

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * The JSON key "ext" is mapped onto the Kotlin property extension.
 */
@Keep
data class APIFileType (
    @SerializedName("mimeType")
    val mimeType: String,
    @SerializedName("ext")
    val extension: String,
    @SerializedName("typeName")
    val typeName: String,
    @SerializedName("title")
    val title: String
)
