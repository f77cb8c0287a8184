/*
 * Immutable result carrying the url returned for an uploaded profile image.
 */
package com.fentavex.domain.model

import com.google.gson.annotations.SerializedName

data class ProfileImageUploadResponse(
    @SerializedName("url")
    val url:String?
)
