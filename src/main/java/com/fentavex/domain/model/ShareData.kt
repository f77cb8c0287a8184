/*
 * Product details for sharing, read by Gson: an id, SKU, name, details, description and a list of
 * image URLs.
 */
package com.fentavex.domain.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ShareData {

    @Expose
    @SerializedName("product_id")
    var productId: Int? = null

    @Expose
    @SerializedName("product_sku_id")
    var productSkuId: String? = null

    @Expose
    @SerializedName("product_name")
    var productName: String? = null

    @Expose
    @SerializedName("product_details")
    var productDetails: String? = null

    /**
     * A JSON array under product_img_url becomes an ArrayList of strings, and the field stays null
     * when the key is absent.
     */
    @Expose
    @SerializedName("product_img_url")
    var productImg: ArrayList<String>? = null

    @Expose
    @SerializedName("product_description")
    var productDescription: String? = null

}
