package com.gartaro.mobileappkit.cloud.model.api

import androidx.annotation.Keep
import u3.c_2

@Keep
data class APIMetadata(
    @c_2("status")
    val status: Int,
    @c_2("msg")
    val msg: String,
    @c_2("resource")
    val resource: String,
    @c_2("method")
    val method: String,
    @c_2("Environment")
    val environment: String,
    @c_2("name")
    val name: String,
    @c_2("version")
    val version: String,
    @c_2("date")
    val date: String
)
