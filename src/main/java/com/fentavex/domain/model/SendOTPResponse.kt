/*
 * Response holding an otp_jwt string and an otp string, both null when their keys are absent.
 */
package com.fentavex.domain.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SendOTPResponse {
    @SerializedName("otp_jwt")
    @Expose
    var otp_jwt: String? = null

    @SerializedName("otp")
    @Expose
    var otp: String? = null
}
