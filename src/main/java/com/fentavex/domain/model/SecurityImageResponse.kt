/*
 * Holds one image URL read from the JSON file_url key.
 */
package com.fentavex.domain.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SecurityImageResponse {

    @SerializedName("file_url")
    @Expose
    var imageFileUrl: String? = null
}
