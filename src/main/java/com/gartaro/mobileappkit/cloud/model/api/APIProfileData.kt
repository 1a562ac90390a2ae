package com.gartaro.mobileappkit.cloud.model.api

import androidx.annotation.Keep
import u3.c_2

/**
 * id comes from "_id" and is separate from uid. updatedDate stays a plain String.
 */
@Keep
data class APIProfileData(
    @c_2("_id")
    val id: String,
    @c_2("uid")
    val uid: String,
    @c_2("name")
    val name: String,
    @c_2("brand")
    val brand: String,
    @c_2("category")
    val category: String,
    @c_2("updatedDate")
    val updatedDate: String
)
