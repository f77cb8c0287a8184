/*
 * Response holding one nullable string, filled by Gson from the JSON key image.
 */
package com.fentavex.domain.model

import com.google.gson.annotations.SerializedName

class WaterMarkImageResponse {
    @SerializedName("image")
    var image: String? = null
}
