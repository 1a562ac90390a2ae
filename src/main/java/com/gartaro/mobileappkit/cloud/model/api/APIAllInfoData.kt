package com.gartaro.mobileappkit.cloud.model.api

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName as FieldName

/**
 * Holds the single "user" object carried under the response's "data" key.
 */
@Keep
data class APIAllInfoData(
    @FieldName("user")
    val user: APIUser
)
