/*
 * Response carrying a file string and its location; the JSON key file_loc maps to fileUrl.
 */
package com.fentavex.domain.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Base64Response {
    @Expose
    @SerializedName("file")
    var file: String? = null

    @Expose
    @SerializedName("file_loc")
    var fileUrl: String? = null
}
