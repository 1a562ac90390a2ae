/*
 * Describes one stored file as the server returns it. Dates stay raw strings and are never parsed
 * here. Version and fileSize are Long, and the user and type details are nested objects.
 */
package com.gartaro.mobileappkit.cloud.model.api

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Gson maps the JSON key "_id" onto id. The nested type, owner and sharedTo fields are built from
 * APIFileType and APIUser objects in the same reply.
 */
@Keep
data class APIFileData (
    @SerializedName("_id")
    val id: String,
    @SerializedName("description")
    val description: String,
    @SerializedName("createdDate")
    val createdDate: String,
    @SerializedName("updatedDate")
    val updatedDate: String,
    @SerializedName("version")
    val version: Long,
    @SerializedName("checksum")
    val checksum: String,
    @SerializedName("ownerUid")
    val ownerUid: String,
    @SerializedName("isReferenced")
    val isReferenced: Boolean,
    @SerializedName("isShared")
    val isShared: Boolean,
    @SerializedName("removable")
    val removable: Boolean,
    @SerializedName("isRemove")
    val isRemove: Boolean,
    @SerializedName("removeDate")
    val removeDate: String,
    @SerializedName("fileSize")
    val fileSize: Long,
    @SerializedName("publicUrl")
    val publicUrl: String,
    @SerializedName("uid")
    val uid: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("type")
    val type: APIFileType,
    @SerializedName("sharedTo")
    val sharedTo: List<APIUser>,
    @SerializedName("owner")
    val owner: APIUser,
    @SerializedName("isMine")
    val isMine: Boolean
)
