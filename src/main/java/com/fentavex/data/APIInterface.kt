/*
 * A Retrofit service that describes the app's REST endpoints. They cover reseller onboarding and
 * login (register, name, OTP, security image), token refresh, app version, catalog and banner
 * lookups, state and city lists, WhatsApp opt-in, and product watermarking and share tracking.
 * Each method returns an unexecuted Call, so the caller chooses whether to execute or enqueue it.
 * Paths that begin with a slash resolve from the host root, while paths without one are appended
 * to the base URL's path.
 */
package com.fentavex.data

import com.fentavex.domain.model.AppUpdate
import com.fentavex.domain.model.BannerValidate
import com.fentavex.domain.model.CatalogImageResponse
import com.fentavex.domain.model.GenericResponse
import com.fentavex.domain.model.GetCityResponse
import com.fentavex.domain.model.GetStateResponse
import com.fentavex.domain.model.LoginRequest
import com.fentavex.domain.model.OnboardResponse
import com.fentavex.domain.model.OptInStatusResponse
import com.fentavex.domain.model.RegisterRequest
import com.fentavex.domain.model.SecurityImageResponse
import com.fentavex.domain.model.SlugCategoryResponse
import com.fentavex.domain.model.VerifyOTPResponse
import com.fentavex.domain.model.WaterMarkImageRequest
import com.fentavex.domain.model.WaterMarkImageResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface APIInterface {

    /**
     * Relative paths like this one depend on the base URL ending in the right directory.
     */
    @POST("v1/reseller/authentication/register")
    fun executeRegister(@Body request: RegisterRequest): Call<OnboardResponse>

    /**
     * Name and email travel as URL query parameters, not in a request body, even though this is a
     * POST.
     */
    @POST("v1/reseller/authentication/register-reseller-name")
    fun executeOnboard(@Query("first_name") firstName: String,
                     @Query("last_name") lastName: String,
                     @Query("email_id") emailId: String): Call<OnboardResponse>

    @POST("v1/reseller/authentication/resend/otp")
    fun executeResendOtp(): Call<OnboardResponse>

    /**
     * If otp is null, Retrofit drops the query parameter entirely instead of sending an empty
     * value.
     */
    @POST("v1/reseller/authentication/v1/verify/otp")
    fun executeVerifyOtp(@Query("otp") otp: String?): Call<VerifyOTPResponse>

    @POST("v1/reseller/authentication/login")
    fun executeLogin(@Body request: LoginRequest): Call<OnboardResponse>

    @POST("v1/reseller/authentication/authenticate/security_image")
    fun executeAuthenticateSecurityImage(@Query("img_url") imgUrl: String): Call<Any>

    @POST("/api/v1/user/login/refresh-token")
    fun executeRefreshToken(): Call<VerifyOTPResponse>

    @GET("/api/v1/app/version")
    fun executeGetDeviceInfo(): Call<GenericResponse<AppUpdate>>

    @GET("v1/reseller/security-image/random")
    fun executeGetSecurityImage() : Call<List<SecurityImageResponse>>

    /**
     * This is a GET request despite its name. All product ids go in a single query string value,
     * and the caller decides how that value is formatted.
     */
    @GET("/api/v1/catalog/download-image-url-now")
    fun executePostDownloadCatalog(@Query("product_ids") productIds: String?): Call<java.util.ArrayList<CatalogImageResponse>>

    @GET("/api/v1/dashboard/bucket_deep_link")
    fun executePostBannerValidate(@Query("deep_link_name") dpLink: String?): Call<BannerValidate>

    @GET("/api/v1/app/states")
    fun executeGetStates(): Call<List<GetStateResponse>>

    @GET("/api/v1/app/cities")
    fun executeGetCities(@Query("state_id") state_id: Int): Call<List<GetCityResponse>>

    /**
     * The slug is URL-encoded into the path segment.
     */
    @GET("/api/v1/slug_category/{slug}")
    fun executeGetSlugCategory(@Path("slug")  key: String): Call<SlugCategoryResponse>

    @PUT("v1/reseller/authentication/whatsapp-optin")
    fun executeSetOptInStatus(@Query("whatsapp_optin_status") whatsapp_optin_status: String): Call<OptInStatusResponse>

    @POST("/api/v1/product/watermark-images")
    fun executePostWatermarkImage(@Body requests: ArrayList<WaterMarkImageRequest>): Call<ArrayList<WaterMarkImageResponse>>

    @POST("/api/v1/product/shared-product")
    fun sendProductShareSuccess(@Query("sku_id") sku_id: Int): Call<GenericResponse<Any>>
}
