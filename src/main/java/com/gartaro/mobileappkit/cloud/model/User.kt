/*
 * Gson-mapped user profile in which only uid is required; every other field defaults to null when
 * the caller leaves it out.
 */
package com.gartaro.mobileappkit.cloud.model

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class User(
    @SerializedName("uid")
    val uid: String,

    @SerializedName("first_name")
    val firstName: String? = null,

    @SerializedName("last_name")
    val lastName: String? = null,

    @SerializedName("display_name")
    val displayName: String? = null,

    @SerializedName("email")
    val email: String? = null,

    @SerializedName("picture_url")
    val pictureURL: String? = null
) {
    /**
     * Prints only uid, displayName and email, leaving out first name, last name and picture URL.
     */
    override fun toString(): String {
        return "{ uid = ${uid}, displayName = ${displayName}, email = ${email} }"
    }
}
