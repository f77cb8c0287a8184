/*
 * Sends onboarding, OTP, token, opt-in, catalog and watermark requests as asynchronous Retrofit
 * calls and reports what happened through two shared LiveData fields. Most methods post true to
 * isLoading, build a call through an API client singleton and enqueue it. The callback turns the
 * outcome into one OnboardingState subtype, posts it to responseState and then posts false to
 * isLoading. All methods write to the same responseState, so observers tell results apart by
 * subtype. Because postValue hands only the latest pending value to the main thread, two results
 * that arrive close together can reach observers as only the second.
 */
package app.onboarding

import android.app.Application
import android.content.Context
import app.onboarding.OnboardingViewModel.OnboardingState.*
import app.util.AppLogger
import app.network.ApiClient
import app.network.GupshupApiClient
import com.fentavex.domain.model.CatalogImageResponse
import com.fentavex.domain.model.GenericResponse
import com.fentavex.domain.model.LoginRequest
import com.fentavex.domain.model.OnboardRequest
import com.fentavex.domain.model.OnboardResponse
import com.fentavex.domain.model.OptInOutResponse
import com.fentavex.domain.model.OptInStatusResponse
import com.fentavex.domain.model.RegisterRequest
import com.fentavex.domain.model.VerifyOTPResponse
import com.fentavex.domain.model.WaterMarkImageRequest
import com.fentavex.domain.model.WaterMarkImageResponse
import androidx.lifecycle.MutableLiveData
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * A plain class rather than an AndroidX ViewModel, so its LiveData lives as long as the instance
 * getInstance hands out, not as long as one screen.
 */
class OnboardingViewModel {

    /**
     * Lazily creates one shared instance using double-checked locking.
     */
    companion object {
        /**
         * Volatile makes a write to instance by one thread visible to a later unlocked read on
         * another thread.
         */
        @Volatile
        private var instance: OnboardingViewModel? = null

        fun getInstance(): OnboardingViewModel {
            // The first check skips the lock once the instance exists. The second check, inside
            // synchronized, stops two threads that both saw null from creating two instances.
            return instance ?: synchronized(this) {
                instance ?: OnboardingViewModel().also { instance = it }
            }
        }
    }

    /**
     * The type is nullable because each success branch builds its state inside body()?.let, which
     * has a nullable type even though the guard has already checked the body. Holds only the
     * latest outcome of whichever call finished last.
     */
    val responseState = MutableLiveData<OnboardingState?>()
    /**
     * Starts false and is written with postValue, so Retrofit callback threads can update it.
     */
    val isLoading = MutableLiveData(false)

    // Login
    fun login(context: Context, loginRequest: LoginRequest) {
        // Posted before the call is built. If getInstance, createApiInterface or executeLogin
        // returns null, the let block is skipped and nothing posts false again.
        isLoading.postValue(true)
        ApiClient.getInstance()?.createApiInterface(context)?.executeLogin(loginRequest)?.let {
            it.enqueue(object : Callback<OnboardResponse> {
                // Retrofit calls onFailure when no HTTP response was obtained, for example on an
                // I/O error. The Throwable is passed on as-is.
                override fun onFailure(call: Call<OnboardResponse>, t: Throwable) {
                    responseState.postValue(OnFailureState(t))
                    isLoading.postValue(false)
                }

                override fun onResponse(call: Call<OnboardResponse>, response: Response<OnboardResponse>) {
                    // Success needs a 2xx code and a non-null body. For example, a 401, or a 200
                    // with an empty body, becomes ERROR carrying the raw Response so the observer
                    // can read its code.
                    responseState.postValue(when {
                        response.isSuccessful && response.body() != null -> response.body()?.let { LoginSuccess(it) }
                        else -> ERROR(response)
                    })
                    // Cleared only after the state is posted, in both the success and error paths.
                    isLoading.postValue(false)
                }
            })
        }
    }

    // Signup
    fun signUp(context: Application, request: OnboardRequest) {
        isLoading.postValue(true)
        // The fields are copied into locals so that the null check below smart-casts them to
        // non-null for the call. A property read twice could not be smart-cast this way.
        val firstName = request.first_name
        val lastName = request.last_name
        val email = request.email

        // Prerequisite check
        if (firstName == null || lastName == null || email == null) {
            // Returns without posting any state, so an observer sees isLoading go true and then
            // false with no new responseState.
            isLoading.postValue(false)
            return
        }

        // Only the first name, last name and email from the request are sent.
        ApiClient.getInstance()?.createApiInterface(context)?.executeOnboard(
            firstName,
            lastName,
            email
        )?.let {
            it.enqueue(object : Callback<OnboardResponse> {
                override fun onFailure(call: Call<OnboardResponse>, t: Throwable) {
                    responseState.postValue(OnFailureState(t))
                    isLoading.postValue(false)
                }

                override fun onResponse(call: Call<OnboardResponse>, response: Response<OnboardResponse>) {
                    responseState.postValue(when {
                        response.isSuccessful && response.body() != null -> response.body()?.let { OnboardResponseSuccess(it) }
                        else -> ERROR(response)
                    })
                    isLoading.postValue(false)
                }
            })
        }
    }

    // Opt-in status
    fun setOptInStatus(context: Context, status: String) {
        isLoading.postValue(true)
        // The status string is passed through without checks.
        ApiClient.getInstance()?.createApiInterface(context)?.executeSetOptInStatus(status)?.let {
            it.enqueue(object : Callback<OptInStatusResponse> {
                override fun onFailure(call: Call<OptInStatusResponse>, t: Throwable) {
                    responseState.postValue(OnFailureState(t))
                    isLoading.postValue(false)
                }

                override fun onResponse(call: Call<OptInStatusResponse>, response: Response<OptInStatusResponse>) {
                    responseState.postValue(when {
                        response.isSuccessful && response.body() != null -> response.body()?.let { OptInStatusAPISuccess(it) }
                        else -> ERROR(response)
                    })
                    isLoading.postValue(false)
                }
            })
        }
    }

    // OPTIN-OUT
    fun getOptIn(context: Context, optInId: String?) {
        //use Gupshup API
        GupshupApiClient.getInstance()?.createGupshupApi(context)?.executeGetOptIn(optInId)?.let {
            // This call goes through GupshupApiClient instead of ApiClient. Unlike the other
            // methods it never posts to isLoading, in either callback.
            it.enqueue(object : Callback<OptInOutResponse> {
                override fun onFailure(call: Call<OptInOutResponse>, t: Throwable) {
                    responseState.postValue(OnFailureState(t))
                }

                override fun onResponse(call: Call<OptInOutResponse>, response: Response<OptInOutResponse>) {
                    // Logs the status code and the body on every HTTP response, before the state
                    // is chosen.
                    AppLogger.logInfo("TAG", "download API response data -> ${response.code()}\n${response.body()}")
                    responseState.postValue(when {
                        // Checking for exactly 200 before isSuccessful means that other 2xx codes
                        // such as 201 or 204 fall through to ERROR, even though isSuccessful would
                        // be true for them.
                        response.code() == 200 -> {
                            when {
                                response.isSuccessful && response.body() != null -> {
                                    response.body()?.let { OptInOutAPISuccess(it) }
                                }

                                else -> {
                                    ERROR(response)
                                }
                            }
                        }

                        else -> {
                            ERROR(response)
                        }
                    })
                }
            })
        }
    }

    // Download Catalog
    fun downloadCatalog(context: Context, productId: String) {
        isLoading.postValue(true)
        // The product id goes to the catalog download endpoint. The response body is expected to
        // be a list of catalog images.
        ApiClient.getInstance()?.createApiInterface(context)?.executePostDownloadCatalog(productId)?.let {
            it.enqueue(object : Callback<ArrayList<CatalogImageResponse>> {
                override fun onFailure(call: Call<ArrayList<CatalogImageResponse>>, t: Throwable) {
                    responseState.postValue(OnFailureState(t))
                    isLoading.postValue(false)
                }

                override fun onResponse(call: Call<ArrayList<CatalogImageResponse>>, response: Response<ArrayList<CatalogImageResponse>>) {
                    AppLogger.logInfo("TAG", "download API response data -> ${response.code()}\n${response.body()}")
                    responseState.postValue(when {
                        // Outcomes by code: 200 with a body gives CatalogImageSuccess, 200 without
                        // a body gives ERROR, 401 or 403 gives TokenExpireSuccess, and any other
                        // code, such as 500 or 204, gives ERROR.
                        response.code() == 200 -> {
                            when {
                                response.isSuccessful && response.body() != null -> {
                                    // isLoading is cleared inside each branch while the when
                                    // argument is being evaluated, so it is posted just before
                                    // responseState rather than after.
                                    isLoading.postValue(false)
                                    response.body()?.let { CatalogImageSuccess(it) }
                                }
                                else -> {
                                    isLoading.postValue(false)
                                    ERROR(response)
                                }
                            }
                        }
                        // Authorization rejections get their own state, separate from ERROR, so
                        // observers can react to an expired token apart from other errors. It
                        // carries the raw Response.
                        response.code() == 403 || response.code() == 401 -> {
                            isLoading.postValue(false)
                            TokenExpireSuccess(response)
                        }
                        else -> {
                            isLoading.postValue(false)
                            ERROR(response)
                        }
                    })
                }
            })
        }
    }

    //Watermark
    fun uploadWatermarkImages(context: Context, waterMarkImageRequest: ArrayList<WaterMarkImageRequest>) {
        isLoading.postValue(true)
        ApiClient.getInstance()?.createApiInterface(context)
            ?.executePostWatermarkImage(waterMarkImageRequest)?.let {
                // The whole list of watermark requests is sent in one call. Any 2xx with a body
                // yields WaterMarkImageSuccess.
                it.enqueue(object : Callback<ArrayList<WaterMarkImageResponse>> {
                    override fun onFailure(call: Call<ArrayList<WaterMarkImageResponse>>, t: Throwable) {
                        responseState.postValue(OnFailureState(t))
                        isLoading.postValue(false)
                    }

                    override fun onResponse(call: Call<ArrayList<WaterMarkImageResponse>>, response: Response<ArrayList<WaterMarkImageResponse>>) {
                        responseState.postValue(when {
                            response.isSuccessful && response.body() != null -> {
                                isLoading.postValue(false)
                                response.body()?.let { WaterMarkImageSuccess(it) }
                            }
                            else -> {
                                isLoading.postValue(false)
                                ERROR(response)
                            }
                        })
                    }
                })
            }
    }

    // Refresh Token
    fun refreshToken(context: Context) {
        isLoading.postValue(true)
        ApiClient.getInstance()?.createApiInterface(context)?.executeRefreshToken()?.let {
            // The request carries no arguments. The refresh response is parsed as
            // VerifyOTPResponse, the same model verifyOtp uses.
            it.enqueue(object : Callback<VerifyOTPResponse> {
                override fun onFailure(call: Call<VerifyOTPResponse>, t: Throwable) {
                    responseState.postValue(OnFailureState(t))
                    isLoading.postValue(false)
                }

                override fun onResponse(call: Call<VerifyOTPResponse>, response: Response<VerifyOTPResponse>) {
                    responseState.postValue(when {
                        response.isSuccessful && response.body() != null -> {
                            // Logs the Response and then its body, before the success state is
                            // built.
                            AppLogger.logInfo("Refresh Token Response success--> ", "${response}")
                            response.body()?.let { AppLogger.logInfo("Refresh Token Response --> ", "$it") }
                            response.body()?.let { RefreshTokenSuccess(it) }
                        }

                        else -> {
                            // Non-2xx responses, and 2xx responses with no body, are logged as
                            // errors and reported as the generic ERROR.
                            AppLogger.logError("Refresh Token Response error --> ", "$response")
                            ERROR(response)
                        }
                    })
                    isLoading.postValue(false)
                }
            })
        }
    }

    // Register
    fun register(context: Context, registerRequest: RegisterRequest) {
        isLoading.postValue(true)
        ApiClient.getInstance()?.createApiInterface(context)?.executeRegister(registerRequest)?.let {
            it.enqueue(object : Callback<OnboardResponse> {
                override fun onFailure(call: Call<OnboardResponse>, t: Throwable) {
                    responseState.postValue(OnFailureState(t))
                    isLoading.postValue(false)
                }

                override fun onResponse(call: Call<OnboardResponse>, response: Response<OnboardResponse>) {
                    responseState.postValue(when {
                        // Same branching as login, but success is reported as RegisterSuccess so
                        // observers can tell registration apart from login.
                        response.isSuccessful && response.body() != null -> response.body()?.let { RegisterSuccess(it) }
                        else -> ERROR(response)
                    })
                    isLoading.postValue(false)
                }
            })
        }
    }

    // Resend OTP
    fun resendOtp(context: Application) {
        // Takes an Application and sends no arguments. The response is parsed as OnboardResponse.
        isLoading.postValue(true)
        ApiClient.getInstance()?.createApiInterface(context)?.executeResendOtp()?.let {
            it.enqueue(object : Callback<OnboardResponse> {
                override fun onFailure(call: Call<OnboardResponse>, t: Throwable) {
                    responseState.postValue(OnFailureState(t))
                    isLoading.postValue(false)
                }

                override fun onResponse(call: Call<OnboardResponse>, response: Response<OnboardResponse>) {
                    responseState.postValue(when {
                        response.isSuccessful && response.body() != null -> response.body()?.let { ResendOtpSuccess(it) }
                        else -> ERROR(response)
                    })
                    isLoading.postValue(false)
                }
            })
        }
    }

    // OTP Verification
    fun verifyOtp(context: Context, otp: String) {
        isLoading.postValue(true)
        ApiClient.getInstance()?.createApiInterface(context)?.executeVerifyOtp(otp)?.let {
            it.enqueue(object : Callback<VerifyOTPResponse> {
                override fun onFailure(call: Call<VerifyOTPResponse>, t: Throwable) {
                    responseState.postValue(OnFailureState(t))
                    isLoading.postValue(false)
                }

                override fun onResponse(call: Call<VerifyOTPResponse>, response: Response<VerifyOTPResponse>) {
                    // Unlike most methods, a failed verification posts VerifyOtpFailure instead of
                    // ERROR, so an OTP screen can match on its own failure type and inspect the
                    // raw Response.
                    responseState.postValue(when {
                        response.isSuccessful && response.body() != null -> {
                            AppLogger.logInfo("Response success--> ", "${response}")
                            response.body()?.let { AppLogger.logInfo("Response --> ", "$it") }
                            response.body()?.let { VerifyOtpSuccess(it) }
                        }
                        else -> {
                            AppLogger.logError("Response error --> ", "$response")
                            VerifyOtpFailure(response)
                        }
                    })
                    isLoading.postValue(false)
                }
            })
        }
    }

    //Update Product sent count
    fun shareProductSuccess(context: Context, productId: Int) {
        isLoading.postValue(true)
        // Sends the numeric product id. Failure is reported as ShareProductCountFail rather than
        // ERROR.
        ApiClient.getInstance()?.createApiInterface(context)?.sendProductShareSuccess(productId)?.let {
            it.enqueue(object : Callback<GenericResponse<Any>> {
                override fun onFailure(call: Call<GenericResponse<Any>>, t: Throwable) {
                    responseState.postValue(OnFailureState(t))
                    isLoading.postValue(false)
                }

                override fun onResponse(call: Call<GenericResponse<Any>>, response: Response<GenericResponse<Any>>) {
                    responseState.postValue(when {
                        response.isSuccessful && response.body() != null -> {
                            response.body()?.let { ShareProductCountSuccess(it) }
                        }
                        else -> {
                            ShareProductCountFail(response)
                        }
                    })
                    isLoading.postValue(false)
                }
            })
        }
    }

    /**
     * Being sealed lets observers write an exhaustive when over every outcome. Success variants
     * carry the parsed body, HTTP failure variants carry the raw Retrofit Response for its code
     * and error body, and OnFailureState carries the Throwable from onFailure.
     */
    sealed class OnboardingState {
        data class RegisterSuccess(val response: OnboardResponse) : OnboardingState()
        data class LoginSuccess(val response: OnboardResponse) : OnboardingState()
        data class VerifyOtpSuccess(val response: VerifyOTPResponse) : OnboardingState()
        /**
         * Posted only by verifyOtp for a non-2xx response or a 2xx response with no body.
         */
        data class VerifyOtpFailure(val response: Response<VerifyOTPResponse>) : OnboardingState()
        data class OnboardResponseSuccess(val response: OnboardResponse) : OnboardingState()
        data class ResendOtpSuccess(val response: OnboardResponse) : OnboardingState()
        data class WaterMarkImageSuccess(val response: ArrayList<WaterMarkImageResponse>) : OnboardingState()
        data class CatalogImageSuccess(val response: ArrayList<CatalogImageResponse>) : OnboardingState()
        /**
         * Uses the star projection so it can hold a response of any body type. Only
         * downloadCatalog posts it, for codes 401 and 403.
         */
        data class TokenExpireSuccess(val response: Response<*>) : OnboardingState()
        data class RefreshTokenSuccess(val response: VerifyOTPResponse) : OnboardingState()
        data class ShareProductCountSuccess(val response: GenericResponse<Any>) : OnboardingState()
        data class OptInOutAPISuccess(val response: OptInOutResponse) : OnboardingState()
        data class OptInStatusAPISuccess(val response: OptInStatusResponse) : OnboardingState()
        data class ShareProductCountFail(val response: Response<GenericResponse<Any>>) : OnboardingState()
        /**
         * Posted from the onFailure callback of every method in this class.
         */
        data class OnFailureState(val throwable: Throwable) : OnboardingState()
        /**
         * The generic HTTP fallback, posted by every method except verifyOtp and
         * shareProductSuccess, which use their own failure types.
         */
        data class ERROR(val response: Response<*>) : OnboardingState()
    }
}
