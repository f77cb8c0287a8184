/*
 * A Retrofit service that fetches opt-in status from a full URL given on each call instead of the
 * base URL.
 */
package com.fentavex.data

import com.fentavex.domain.model.OptInOutResponse
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Url

interface GupshupAPIInterface {
    @GET
    fun executeGetOptIn(@Url url : String?) : Call<OptInOutResponse>
}
