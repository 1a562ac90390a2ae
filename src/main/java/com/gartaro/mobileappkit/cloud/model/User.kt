package com.gartaro.mobileappkit.cloud.model

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName as FieldName

@Keep
data class User(
    @FieldName("uid")
    val uid: String,

    @FieldName("first_name")
    val firstName: String? = null,

    @FieldName("last_name")
    val lastName: String? = null,

    @FieldName("display_name")
    val displayName: String? = null,

    @FieldName("email")
    val email: String? = null,

    @FieldName("picture_url")
    val pictureURL: String? = null
) {
    /**
     * The string holds only uid, displayName and email; firstName, lastName and pictureURL never
     * appear in it.
     */
    override fun toString(): String {
        return "{ uid = ${uid}, displayName = ${displayName}, email = ${email} }"
    }
}
