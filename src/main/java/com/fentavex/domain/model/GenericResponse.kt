/*
 * Generic Gson envelope with a numeric code, typed data, and a message read from the message,
 * detail or msg key.
 */
package com.fentavex.domain.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class GenericResponse<T> {

    @Expose
    @SerializedName("code")
    var code: Int = 0

    @Expose
    @SerializedName(value = "message", alternate = ["detail", "msg"])
    var message: String? = null

    @Expose
    @SerializedName("data")
    var data: T? = null
}
