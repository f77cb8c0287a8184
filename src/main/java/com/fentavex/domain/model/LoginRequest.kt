/*
 * Login request body with a phone number and a country code that defaults to +91 unless
 * reassigned.
 */
package com.fentavex.domain.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class LoginRequest {
    @SerializedName("country_code")
    @Expose
    var countryCode: String? = "+91"

    @SerializedName("phone_no")
    @Expose
    var phoneNumber: String? = null
}
