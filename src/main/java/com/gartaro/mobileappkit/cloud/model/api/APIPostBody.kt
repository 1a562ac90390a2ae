package com.gartaro.mobileappkit.cloud.model.api

import androidx.annotation.Keep
import u3.c_2

/**
 * Only clientId and clientSecret are required; every other field defaults to null. accessToken is
 * keyed "token".
 */
@Keep
data class APIPostBody(
    @c_2("client_id")
    val clientId: String,
    @c_2("client_secret")
    val clientSecret: String,
    @c_2("redirect_uri")
    val redirectURI: String? = null,
    @c_2("grant_type")
    val grantType: String? = null,
    @c_2("code")
    val code: String? = null,
    @c_2("token")
    val accessToken: String? = null,
    @c_2("refresh_token")
    val refreshToken: String? = null,
    @c_2("token_type")
    val tokenType: String? = null
)
