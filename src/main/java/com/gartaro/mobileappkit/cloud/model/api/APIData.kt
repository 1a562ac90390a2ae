/*
 * Gson-mapped record combining identifiers, created, updated, release and refresh dates, an access
 * and refresh token pair with an integer expiry, client ip and ua, and user name and email.
 */
package com.gartaro.mobileappkit.cloud.model.api

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

/**
 * Several property names differ from their JSON keys: "_id" maps to id, "at" and "rt" to
 * accessToken and refreshToken, "exp" to expiry, and "email", "firstName" and "lastName" to
 * user-prefixed properties.
 */
@Keep
data class APIData(

    @SerializedName("_id")
    val id: String,

    @SerializedName("uid")
    val uid: String,

    @SerializedName("userUid")
    val userUid: String,

    @SerializedName("clientUid")
    val clientUid: String,

    @SerializedName("createdDate")
    val createdDate: String,

    @SerializedName("updatedDate")
    val updatedDate: String,

    @SerializedName("name")
    val name: String,

    @SerializedName("publicUrl")
    val publicUrl: String,

    @SerializedName("consentId")
    val consentId: String,

    @SerializedName("type")
    val type: String,

    @SerializedName("at")
    val accessToken: String,

    @SerializedName("rt")
    val refreshToken: String,

    @SerializedName("exp")
    val expiry: Int,

    @SerializedName("ip")
    val ip: String,

    @SerializedName("ua")
    val ua: String,

    @SerializedName("releaseDate")
    val releaseDate: String,

    @SerializedName("refreshDate")
    val refreshDate: String,

    @SerializedName("email")
    val userEmail: String,

    @SerializedName("firstName")
    val userFirstName: String,

    @SerializedName("lastName")
    val userLastName: String
)
