/*
 * Retrofit interface for the cloud account and file-storage HTTP API: OAuth token request, refresh
 * and sign-out, account info, and create, list, update and delete under V2/CFS/Files. Each method
 * returns an unexecuted Call, so the caller chooses whether to execute or enqueue it. Every method
 * takes x-client-version as an explicit header parameter, and the file and account calls also take
 * Authorization that way. createService is the entry point: it binds an OkHttp client with short
 * timeouts and a Gson converter to the base URL that CloudConfig gives for the context.
 */
package com.gartaro.mobileappkit.cloud

import android.content.Context
import cloud.torranor.CloudConfig
import com.gartaro.mobileappkit.cloud.model.api.APIAllInfoResponse
import com.gartaro.mobileappkit.cloud.model.api.APIFileArrayResponse
import com.gartaro.mobileappkit.cloud.model.api.APIFileResponse
import com.gartaro.mobileappkit.cloud.model.api.APIPostBody
import com.gartaro.mobileappkit.cloud.model.api.APIPostFileBody
import com.gartaro.mobileappkit.cloud.model.api.APIPutFileBody
import com.gartaro.mobileappkit.cloud.model.api.APIResponse
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url
import java.util.concurrent.TimeUnit

@Suppress("PropertyName")
interface AccountService {
    @GET
    fun fetchUrl(
        @Url url_string: String,
        @Header("Authorization") authorization: String,
        @Header("x-client-version") client_version: String,
        @Query("client_id") client_id: String,
        @Query("client_secret") client_secret: String,
        @Query("redirect_uri") redirect_uri: String
    ): Call<ResponseBody>

    /**
     * Retrofit needs the base URL to end in a slash so that V2/ is appended to it; a base URL
     * without one makes build fail.
     */
    @GET("V2/")
    fun getAccountInfo(
        @Header("Authorization") authorization: String,
        @Header("x-client-version") client_version: String
    ): Call<APIAllInfoResponse>

    /**
     * Retrofit URL-encodes fileUid into the path, and permanentlyDelete is sent as true or false
     * in the query string.
     */
    @DELETE("V2/CFS/Files/{fileUid}")
    fun deleteFile(
        @Header("Authorization") authorization: String,
        @Header("x-client-version") version: String,
        @Path("fileUid") fileUid: String,
        @Query("permanentlyDelete") permanentlyDelete: Boolean
    ) : Call<APIFileResponse>

    /**
     * The Kotlin parameter filter is sent as ownerUid. The fields array expands into one fields
     * pair per element, so an empty array sends no fields parameter at all.
     */
    @GET("V2/CFS/Files/")
    fun listFiles(
        @Header("Authorization") authorization: String,
        @Header("x-client-version") client_version: String,
        @Query("client_id") client_id: String,
        @Query("client_secret") client_secret: String,
        @Query("redirect_uri") redirect_uri: String,
        @Query("ownerUid") filter: String,
        @Query("isRemove") isRemove: Boolean,
        @Query("nLimit") nLimit: Int,
        @Query("fields") fields: Array<String>,
        @Query("deepField") deepField: String,
        @Query("deepValue") deepValue: String
    ) : Call<APIFileArrayResponse>
    /**
     * The Gson converter added in createService serialises the body object to JSON.
     */
    @POST("V2/CFS/Files/")
    fun createFile(
        @Header("Authorization") authorization: String,
        @Header("x-client-version") version: String,
        @Body body: APIPostFileBody
    ) : Call<APIFileResponse>

    /**
     * fileUid names the target in the path, and the body carries the new contents, serialised the
     * same way as in createFile.
     */
    @PUT("V2/CFS/Files/{fileUid}")
    fun updateFile(
        @Header("Authorization") authorization: String,
        @Header("x-client-version") version: String,
        @Path("fileUid") fileUid: String,
        @Body body: APIPutFileBody) : Call<APIFileResponse>

    /**
     * Sign-out is a GET with the token in the query string and no Authorization header.
     */
    @GET("oauth2/token/signout")
    fun signOut(@Header("x-client-version") client_version: String,
        @Query("token") token: String,
        @Query("client_id") client_id: String,
        @Query("redirect_uri") redirect_uri: String,
        @Query("response_type") response_type: String,
        @Query("scope") scope: String,
        @Query("state") state: String) : Call<ResponseBody>

    /**
     * Refresh and initial token requests post the same APIPostBody type, and neither sends an
     * Authorization header.
     */
    @POST("oauth2/token/refresh")
    fun refreshToken(@Header("x-client-version") client_version: String,
                     @Body body: APIPostBody) : Call<APIResponse>

    @POST("oauth2/token")
    fun requestToken(@Header("x-client-version") client_version: String,
                     @Body body: APIPostBody) : Call<APIResponse>

    companion object {
        // Each call builds a new OkHttp client and Retrofit instance, so keeping the returned
        // service avoids repeating this work. Timeouts are 5 s to connect, 10 s per write and 15 s
        // between reads; going past one fails the Call with an IOException.
        fun createService(context: Context): AccountService {
            val builder = OkHttpClient.Builder()
            val okHttpClient = builder
                .connectTimeout(5, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .build()

            return Retrofit
                .Builder()
                .baseUrl(CloudConfig.getBaseUrl(context))
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build()
                .create(AccountService::class.java)
        }
    }
}
