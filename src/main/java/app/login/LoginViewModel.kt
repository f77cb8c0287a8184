/*
 * Offers the onboarding network actions to screens. Each action is guarded by a network check and
 * handed to the shared OnboardingViewModel passed in by the factory. When offline, an action sets
 * the local loading flag to false and returns; otherwise it sets the flag to true and starts the
 * repository call. Results are never returned here but appear on the repository's LiveData, which
 * dataReadyState and onboardingState expose directly, so every holder of the singleton sees the
 * same values.
 */
package app.login

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.onboarding.OnboardingViewModel
import app.util.DeviceInfo
import com.fentavex.domain.model.LoginRequest
import com.fentavex.domain.model.OnboardRequest
import com.fentavex.domain.model.RegisterRequest
import com.fentavex.domain.model.WaterMarkImageRequest

class LoginViewModel(
    val application: Application,
    val onBoardingRepository: OnboardingViewModel
) : ViewModel() {

    /**
     * Refers to the repository's own isLoading object, so the repository's updates reach
     * dataReadyState observers directly.
     */
    private val _dataReady: MutableLiveData<Boolean> = onBoardingRepository.isLoading
    /**
     * Reflects the last action's network check: false after an offline attempt, true once a call
     * has started.
     */
    private val _loading: MutableLiveData<Boolean> = MutableLiveData(true)

    val dataReadyState: MutableLiveData<Boolean> get() = _dataReady
    val loadingState: MutableLiveData<Boolean> get() = _loading
    /**
     * Read through on every access, so it always returns the repository's current responseState.
     */
    val onboardingState: MutableLiveData<OnboardingViewModel.OnboardingState?>
        get() = onBoardingRepository.responseState


    fun requestOtp(phoneNumber: String?) {
        // When offline the call is skipped and loadingState observers see false; every action
        // below uses the same guard.
        if (!DeviceInfo.isNetworkAvailable(application)) {
            _loading.value = false
            return
        }
        _loading.value = true
        onBoardingRepository.getOptIn(application, phoneNumber)
    }

    fun verifyOtp(otp: String) {
        if (!DeviceInfo.isNetworkAvailable(application)) {
            _loading.value = false
            return
        }
        _loading.value = true
        onBoardingRepository.verifyOtp(application, otp)
    }

    fun login(loginRequest: LoginRequest){
        if (!DeviceInfo.isNetworkAvailable(application)) {
            _loading.value = false
            return
        }
        _loading.value = true
        // Called by LoginFragment; the repository posts success or failure to onboardingState.
        onBoardingRepository.login(application, loginRequest)
    }

    fun register(registerRequest: RegisterRequest){
        if (!DeviceInfo.isNetworkAvailable(application)) {
            _loading.value = false
            return
        }
        _loading.value = true
        onBoardingRepository.register(application, registerRequest)
    }

    fun resendOtp(){
        if (!DeviceInfo.isNetworkAvailable(application)) {
            _loading.value = false
            return
        }
        _loading.value = true
        onBoardingRepository.resendOtp(application)
    }

    fun onboard(request: OnboardRequest){
        if (!DeviceInfo.isNetworkAvailable(application)) {
            _loading.value = false
            return
        }
        _loading.value = true
        onBoardingRepository.signUp(application, request)
    }

    fun refreshToken(){
        if (!DeviceInfo.isNetworkAvailable(application)) {
            _loading.value = false
            return
        }
        _loading.value = true
        onBoardingRepository.refreshToken(application)
    }

    fun optInStatus(status: String){
        if (!DeviceInfo.isNetworkAvailable(application)) {
            _loading.value = false
            return
        }
        _loading.value = true
        onBoardingRepository.setOptInStatus(application,status)
    }

    fun downloadCatalogue(productId: String){
        if (!DeviceInfo.isNetworkAvailable(application)) {
            _loading.value = false
            return
        }
        _loading.value = true
        onBoardingRepository.downloadCatalog(application,productId)
    }

    fun uploadWaterMarkImage(waterMarkImageRequest: ArrayList<WaterMarkImageRequest>){
        if (!DeviceInfo.isNetworkAvailable(application)) {
            _loading.value = false
            return
        }
        _loading.value = true
        // The list is passed on as is, with no size or emptiness check here.
        onBoardingRepository.uploadWatermarkImages(application,waterMarkImageRequest)
    }

    fun shareProductSuccess(id: Int){
        if (!DeviceInfo.isNetworkAvailable(application)) {
            _loading.value = false
            return
        }
        _loading.value = true
        onBoardingRepository.shareProductSuccess(application,id)
    }
}
