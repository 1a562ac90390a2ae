package com.gartaro.mobileappkit.cloud.model.api

import androidx.annotation.Keep
import u3.c_2

@Keep
data class APIUser(@c_2("uid") val uid : String,
                   @c_2("email") val email : String? = null,
                   @c_2("displayName") val displayName : String? = null)
