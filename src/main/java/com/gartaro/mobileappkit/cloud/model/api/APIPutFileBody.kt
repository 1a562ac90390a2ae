package com.gartaro.mobileappkit.cloud.model.api

import androidx.annotation.Keep
import u3.c_2

/**
 * Only data may be null; name, type and encoding are required.
 */
@Keep
data class APIPutFileBody(
    @c_2("data")
    val data: String?,
    @c_2("name")
    val name: String,
    @c_2("type")
    val type: String,
    @c_2("encoding")
    val encoding: String
)
