/*
 * Request body carrying one mobile_number string, which stays null until the caller sets it.
 */
package com.fentavex.domain.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SendOTPRequest {

    @SerializedName("mobile_number")
    @Expose
    var mobileNumber: String? = null
}
