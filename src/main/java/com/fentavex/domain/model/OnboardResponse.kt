/*
 * Onboarding result holding access and refresh tokens, the token type, an access-token expiry kept
 * as a raw string, and an otp string; each stays null when its key is absent.
 */
package com.fentavex.domain.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class OnboardResponse {
    @SerializedName("access_token")
    @Expose
    var accessToken: String? = null

    @SerializedName("token_type")
    @Expose
    var tokenType: String? = null

    @SerializedName("access_token_expiry")
    @Expose
    var accessTokenExpiry: String? = null

    @SerializedName("refresh_token")
    @Expose
    var refreshToken: String? = null

    @SerializedName("otp")
    @Expose
    var otp: String? = null

}
