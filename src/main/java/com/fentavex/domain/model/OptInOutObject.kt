/*
 * Opt-in or opt-out result details; the JSON id key fills the property named response.
 */
package com.fentavex.domain.model

import com.google.gson.annotations.SerializedName

class OptInOutObject {
    @SerializedName("id")
    var response: String?=null

    @SerializedName("details")
    var details: String?=null

    @SerializedName("status")
    var status: String?=null

    @SerializedName("phone")
    var phone: String?=null
}
