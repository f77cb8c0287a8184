/*
 * Request body pairing a product id, an image URL and a type string, each nullable and sent under
 * snake_case keys.
 */
package com.fentavex.domain.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class WaterMarkImageRequest {

    @SerializedName("product_id")
    @Expose
    var productId: Int? = null

    @SerializedName("product_img_url")
    @Expose
    var productImgUrl: String? = null
    @SerializedName("type")
    @Expose
    var type: String? = null
}
