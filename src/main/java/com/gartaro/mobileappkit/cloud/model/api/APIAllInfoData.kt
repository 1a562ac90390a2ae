package com.gartaro.mobileappkit.cloud.model.api

import androidx.annotation.Keep

import serialization.FieldName

/**
 * Holds the single "user" object carried under the response's "data" key.
 */
@Keep
data class APIAllInfoData(
    @FieldName("user")
    val user: APIUser
)
