/*
 * Onboarding request body holding first name, last name and email, with properties named like
 * their snake_case JSON keys.
 */
package com.fentavex.domain.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class OnboardRequest {

    @SerializedName("first_name")
    @Expose
    var first_name: String? = null



    @SerializedName("last_name")
    @Expose
    var last_name: String? = null

    @SerializedName("email")
    @Expose
    var email: String? = null

}
