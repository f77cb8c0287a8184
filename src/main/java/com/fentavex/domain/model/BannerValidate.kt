/*
 * Gson result of a banner check, holding a nullable status flag and a deep-link name.
 */
package com.fentavex.domain.model

import com.google.gson.annotations.SerializedName

class BannerValidate {

    @SerializedName("status")
    var Status: Boolean? = false

    @SerializedName("deep_link_name")
    var deepLinkName: String? = null
}
