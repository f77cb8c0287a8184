/*
 * Builds the OTP view-model factory from the application and the shared onboarding singleton.
 */
package app.login

import android.app.Application
import app.onboarding.OnboardingViewModel

object LoginFactory {
    fun createViewModelFactory(application: Application): OtpViewModelFactory {
        val repository = OnboardingViewModel.getInstance()
        return OtpViewModelFactory(application, repository)
    }
}
