/*
 * Gson maps the snake_case keys of an OTP verification reply onto these nullable fields, and keys
 * absent from the JSON leave them at their initial values.
 */
package com.fentavex.domain.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class VerifyOTPResponse {

    @SerializedName("access_token")
    @Expose
    var accessToken: String? = null

    @SerializedName("access_token_expiry")
    @Expose
    var accessTokenExpiry: String? = null

    @SerializedName("refresh_token")
    @Expose
    var refreshToken: String? = null

    @SerializedName("otp")
    @Expose
    var otp: String? = null

    @SerializedName("token_type")
    @Expose
    var tokenType: String? = null

    /**
     * Starts at 0 rather than null, so a reply without this key reads as 0.
     */
    @SerializedName("whatsapp_optin")
    @Expose
    var whatsappOptin: Int? = 0
}
