/*
 * Gson-mapped user record with a required uid and optional email and displayName that default to
 * null.
 */
package com.gartaro.mobileappkit.cloud.model.api

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class APIUser(@SerializedName("uid") val uid : String,
                   @SerializedName("email") val email : String? = null,
                   @SerializedName("displayName") val displayName : String? = null)
