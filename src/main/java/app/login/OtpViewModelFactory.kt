/*
 * Builds a LoginViewModel from the stored application and OnboardingViewModel and returns it
 * unchecked as whatever modelClass asks for, so callers must request LoginViewModel.
 */
package app.login

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.onboarding.OnboardingViewModel

class OtpViewModelFactory(private val application: Application, private val onBoardingRepository: OnboardingViewModel)
    : ViewModelProvider.NewInstanceFactory() {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return LoginViewModel(application, onBoardingRepository) as T
    }
}
