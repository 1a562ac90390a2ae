package com.gartaro.mobileappkit.cloud.model.api

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName as FieldName

/**
 * Short wire keys "at", "rt" and "exp" map to accessToken, refreshToken and expiry, while "email",
 * "firstName" and "lastName" gain a user prefix. Every field is non-null without defaults.
 */
@Keep
data class APIData(

    @FieldName("_id")
    val id: String,

    @FieldName("uid")
    val uid: String,

    @FieldName("userUid")
    val userUid: String,

    @FieldName("clientUid")
    val clientUid: String,

    @FieldName("createdDate")
    val createdDate: String,

    @FieldName("updatedDate")
    val updatedDate: String,

    @FieldName("name")
    val name: String,

    @FieldName("publicUrl")
    val publicUrl: String,

    @FieldName("consentId")
    val consentId: String,

    @FieldName("type")
    val type: String,

    @FieldName("at")
    val accessToken: String,

    @FieldName("rt")
    val refreshToken: String,

    @FieldName("exp")
    val expiry: Int,

    @FieldName("ip")
    val ip: String,

    @FieldName("ua")
    val ua: String,

    @FieldName("releaseDate")
    val releaseDate: String,

    @FieldName("refreshDate")
    val refreshDate: String,

    @FieldName("email")
    val userEmail: String,

    @FieldName("firstName")
    val userFirstName: String,

    @FieldName("lastName")
    val userLastName: String
)
