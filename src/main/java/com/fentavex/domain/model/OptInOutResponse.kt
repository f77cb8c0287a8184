/*
 * Wraps an OptInOutObject under the JSON response key and is null when that key is absent.
 */
package com.fentavex.domain.model

import com.google.gson.annotations.SerializedName

class OptInOutResponse {
    @SerializedName("response")
    var response: OptInOutObject?=null
}
