/*
 * Catalog product entry read by Gson, with nullable ids, text fields and a list of image URLs.
 */
package com.fentavex.domain.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CatalogImageResponse {

    /**
     * productId is a Long while id is an Int, and both stay null when their keys are absent.
     */
    @Expose
    @SerializedName("product_id")
    var productId: Long? = null

    @Expose
    @SerializedName("id")
    var id: Int? = null

    @Expose
    @SerializedName("sku_id")
    var productSkuId: String? = null

    @Expose
    @SerializedName("product_name")
    var productName: String? = null

    @Expose
    @SerializedName("description")
    var productDescription: String? = null

    @Expose
    @SerializedName("image_urls")
    var productImg: ArrayList<String>? = null

    @Expose
    @SerializedName("product_phrase")
    var productPhrase: String? = null

    /**
     * The JSON parent_category_name fills categoryName, while category_name fills subCategoryName,
     * so each name sits one level higher than its key suggests.
     */
    @Expose
    @SerializedName("parent_category_name")
    var categoryName: String? = null

    @Expose
    @SerializedName("category_name")
    var subCategoryName: String? = null

}
