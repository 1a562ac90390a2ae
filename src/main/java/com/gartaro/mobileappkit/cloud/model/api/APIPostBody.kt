/*
 * Request body for POST calls that always carries client_id and client_secret, with the grant,
 * code and token fields defaulting to null so one class serves several request shapes.
 */
package com.gartaro.mobileappkit.cloud.model.api

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Gson skips null fields by default, so unset optional fields are left out of the JSON;
 * accessToken goes out under the key "token".
 */
@Keep
data class APIPostBody(
    @SerializedName("client_id")
    val clientId: String,
    @SerializedName("client_secret")
    val clientSecret: String,
    @SerializedName("redirect_uri")
    val redirectURI: String? = null,
    @SerializedName("grant_type")
    val grantType: String? = null,
    @SerializedName("code")
    val code: String? = null,
    @SerializedName("token")
    val accessToken: String? = null,
    @SerializedName("refresh_token")
    val refreshToken: String? = null,
    @SerializedName("token_type")
    val tokenType: String? = null
)
