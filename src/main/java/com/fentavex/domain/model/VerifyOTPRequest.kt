/*
 * Request body whose only field serializes to the JSON key otp.
 */
package com.fentavex.domain.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class VerifyOTPRequest() {

    @SerializedName("otp")
    @Expose
    var otp: String? = null
}
