/*
 * Request body carrying a single s3_loc location string, which is null until it is set.
 */
package com.fentavex.domain.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Base64Request {
    @Expose
    @SerializedName("s3_loc")
    var s3Loc: String? = null
}
