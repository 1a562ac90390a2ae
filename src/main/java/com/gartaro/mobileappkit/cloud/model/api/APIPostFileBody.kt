package com.gartaro.mobileappkit.cloud.model.api

import androidx.annotation.Keep
import u3.c_2

/**
 * Every field is required here, unlike APIPutFileBody, where data may be null.
 */
@Keep
data class APIPostFileBody(
    @c_2("name")
    val name: String,
    @c_2("encoding")
    val encoding: String,
    @c_2("description")
    val description: String,
    @c_2("type")
    val type: String,
    @c_2("data")
    val data: String
)
