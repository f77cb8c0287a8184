/*
 * Category entry with an id, slug and name, plus a nullable parent category id, all read from
 * JSON.
 */
package com.fentavex.domain.model

import com.google.gson.annotations.SerializedName

class SlugCategoryResponse {
    @SerializedName("id")
    var id: Int? = null

    @SerializedName("slug")
    var slug: String? = null

    @SerializedName("name")
    var name: String? = null

    @SerializedName("parent_category_id")
    var parent_category_id: Int? = null

}
