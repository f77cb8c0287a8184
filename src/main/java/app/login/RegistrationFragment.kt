/*
 * Collects a first name, a last name and an optional email for the phone number passed in the
 * fragment arguments, validates them, and sends an onboarding request through LoginViewModel. The
 * view model's onboardingState drives a chain of steps: onboarding success stores the returned
 * tokens, reports sign-up analytics and requests a WhatsApp opt-in; opt-in success asks for the
 * opt-in status; status success opens home or the permission screen. validateInputs must run
 * before handleOnboardResponse because it fills eventParams, which the sign-up events send.
 */
package app.login

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import com.appsflyer.AppsFlyerLib
import com.fentavex.R
import com.fentavex.domain.model.OnboardRequest
import com.fentavex.domain.model.OnboardResponse
import com.fentavex.domain.model.OptInOutResponse
import com.fentavex.domain.model.OptInStatusResponse
import app.analytics.EngagementTracker
import app.catalogue.AppDialogs
import app.catalogue.LocationWebFragment
import app.databinding.BaseProfileBinding
import app.onboarding.OnboardingViewModel
import app.util.ApiErrorHandler
import app.util.AppConfig
import app.util.AppLogger
import app.util.AppUpdater
import app.util.hideKeyboard

class RegistrationFragment : LocationWebFragment(), View.OnClickListener {
    private val TAG: String = AppLogger.tagFor(RegistrationFragment::class.java)
    private var viewModel: LoginViewModel? = null
    private var binding: BaseProfileBinding? = null
    private var phoneNumber: String? = null
    /**
     * Filled by validateInputs each time validation passes and sent later with the sign-up events;
     * a second submit overwrites the same keys.
     */
    val eventParams = HashMap<String, Any>()
    private val emailPattern = "[a-zA-Z0-9._-]+@[a-zA-Z0-9]+\\.+[a-z]+"

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_registration, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The !! throws if the fragment has no activity at this point.
        val factory = LoginFactory.createViewModelFactory(lifecycleActivity?.application!!)
        viewModel = ViewModelProvider(this, factory).get(LoginViewModel::class.java)
        // May be null when no argument was passed; it is used later as the analytics user id and
        // inside the opt-in URL.
        phoneNumber = arguments?.getString("phone_number")
        setupClickListeners()
        observeViewModel()
    }


    private fun setupClickListeners() {
        binding?.button?.setOnClickListener(this)
    }

    /**
     * All three observers are bound to viewLifecycleOwner, so they are removed when the view is
     * destroyed and added again when it is recreated.
     */
    private fun observeViewModel() {
        viewModel?.onboardingState?.observe(viewLifecycleOwner) { state ->
            when (state) {
                is OnboardingViewModel.OnboardingState.OnboardResponseSuccess -> {
                    handleOnboardResponse(state.response)
                }

                is OnboardingViewModel.OnboardingState.OptInOutAPISuccess -> {
                    handleOptInOutResponse(state.response)
                }

                is OnboardingViewModel.OnboardingState.OptInStatusAPISuccess -> {
                    handleOptInStatusResponse(state.response)
                }

                is OnboardingViewModel.OnboardingState.ERROR -> {
                    // Codes 500 through 504 inclusive also log app_down; every error, including
                    // those, then logs signup_issue before the server error is shown.
                    if (state.response.code() >= 500 && state.response.code() <= 504) {
                        EngagementTracker.trackAppsFlyerEvent(
                            requireContext(),
                            "app_down",
                            AppConfig.mediaSource
                        )
                    }
                    EngagementTracker.trackAppsFlyerEvent(
                        requireContext(),
                        "signup_issue",
                        AppConfig.mediaSource
                    )
                    ApiErrorHandler.showResponseError(hostActivity, state.response)
                }

                is OnboardingViewModel.OnboardingState.OnFailureState -> {
                    AppDialogs.showSomethingWentWrong(hostActivity)
                }

                else -> {}
            }
            // Runs for every emission, including null after a reset, so the loading indicator is
            // always cleared.
            showLoading(false)
        }

        viewModel?.dataReadyState?.observe(viewLifecycleOwner) { isReady ->
            showLoading(isReady)
        }

        // Only a false value shows the no-network dialog; true does nothing here.
        viewModel?.loadingState?.observe(viewLifecycleOwner) { isLoading ->
            if (!isLoading) {
                AppDialogs.showNoNetworkDialog(lifecycleActivity)
            }
        }
    }


    private fun handleOnboardResponse(onboardResponse: OnboardResponse) {
        try {
            // Query string for the opt-in call: the literal 91 is put before phoneNumber, so
            // 9876543210 is sent as 919876543210, and a null phoneNumber becomes the text null.
            val reqUrl = "rest?" +
                    "method=OPT_IN" +
                    "&format=json" +
                    "&userid=" + resources.getString(R.string.gupshup_userid) +
                    "&password=" + resources.getString(R.string.gupshup_password) +
                    "&phone_number=" + "91" + phoneNumber +
                    "&v=1.1" +
                    "&auth_scheme=plain" +
                    "&channel=WHATSAPP"
            // The password is masked before the request URL is logged
            AppLogger.logInfo(
                TAG,
                "WhatsApp Option API--" + reqUrl.replace(
                    "&password=" + resources.getString(R.string.gupshup_password),
                    "&password=****"
                )
            )
            viewModel?.requestOtp(reqUrl)
        } catch (e: Exception) {
            // A failure while building or sending the URL is only printed, and the token storage
            // below still runs.
            e.printStackTrace()
        }
        AppUpdater.instance?.putUserValue(requireContext(), "auth_token", onboardResponse.accessToken)
        // The response's access token is stored under auth_token, while access_token is cleared.
        AppUpdater.instance?.putUserValue(requireContext(), "access_token", null)

        AppUpdater.instance?.putUserValue(requireContext(), "refresh_token", onboardResponse.refreshToken)
        AppUpdater.instance?.putUserValue(requireContext(), "token_expiry", onboardResponse.accessTokenExpiry)
        AppUpdater.instance?.putUserValue(requireContext(), "token_type", onboardResponse.tokenType)
        // The AppsFlyer customer id is set only for a non-empty phone number, and any failure
        // there is swallowed.
        if (!TextUtils.isEmpty(phoneNumber)) {
            try {
                AppsFlyerLib.getInstance().setCustomerUserId(phoneNumber)
            } catch (e2: Exception) {
                e2.printStackTrace()
            }
        }

        val userProperties = HashMap<String, Any>()
        // These values are trimmed, unlike the copies that validateInputs puts into eventParams.
        userProperties.put("First Name", binding?.firstNameEditText?.text.toString().trim());
        userProperties.put("Last Name", binding?.lastNameEditText?.text.toString().trim());
        userProperties.put("Email", binding?.emailEditText?.text.toString().trim());
        EngagementTracker.registerUser(requireContext(), phoneNumber, userProperties, AppConfig.mediaSource)
        EngagementTracker.trackUserExperiorProperties(requireContext(), phoneNumber, userProperties, AppConfig.mediaSource)

        EngagementTracker.trackAppsFlyerEventWithData(requireContext(), "sign_up", eventParams, AppConfig.mediaSource)
        EngagementTracker.trackCleverTapEvent(requireContext(), "sign_up", eventParams, AppConfig.mediaSource)
        EngagementTracker.trackUserExperiorEvent(requireContext(), "sign_up", eventParams, AppConfig.mediaSource)

        val personalDetailParams = HashMap<String, Any>()
        personalDetailParams.put("First Name", binding?.firstNameEditText?.text.toString().trim());
        personalDetailParams.put("Last Name", binding?.lastNameEditText?.text.toString().trim());
        personalDetailParams.put("Email", binding?.emailEditText?.text.toString().trim());
        EngagementTracker.trackAppsFlyerEventWithData(
            requireContext(),
            "Personal_Detail",
            personalDetailParams,
            AppConfig.mediaSource
        )

        // Clearing the state keeps LiveData from delivering this success again to a new observer,
        // which would repeat the opt-in request and the events.
        viewModel?.onboardingState?.setValue(null)
    }

    private fun handleOptInOutResponse(response: OptInOutResponse) {
        AppLogger.logInfo(TAG, "WhatsApp Option API response --" + response)
        // Only a "success" status moves on to the opt-in status call with "1"; any other status
        // ends the chain with no message to the user.
        if (response.response?.status == "success") {
            try {
                viewModel?.optInStatus("1")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun handleOptInStatusResponse(response: OptInStatusResponse) {
        // With location permission the user goes home; otherwise PermissionFragment replaces the
        // container without adding to the back stack.
        if (hasLocationPermission()) {
            openHome()
        } else {
            val fr = lifecycleActivity?.supportFragmentManager?.beginTransaction()
            fr?.replace(R.id.flContainerLayout, PermissionFragment())
            fr?.commit()
        }
    }

    /**
     * First and last name are checked for emptiness without trimming, so a single space passes;
     * the email is optional and is checked against emailPattern only when it is non-empty.
     */
    private fun validateInputs(): Boolean {
        val firstName = binding?.firstNameEditText?.text.toString()
        val lastName = binding?.lastNameEditText?.text.toString()
        val emailId = binding?.emailEditText?.text.toString()
        if (TextUtils.isEmpty(firstName)) {
            AppDialogs.showBottomMessage(lifecycleActivity, "Enter First name")
            return false
        } else if (TextUtils.isEmpty(lastName)) {
            AppDialogs.showBottomMessage(lifecycleActivity, "Enter Last name")
            return false
        } else if (!TextUtils.isEmpty(emailId) && !emailId.matches(emailPattern.toRegex())) {
            AppDialogs.showBottomMessage(lifecycleActivity, "Please Enter valid Email Address")
            return false
        }
        // Reached only after every check passes; the OTP entry is always recorded as Success.
        eventParams.put("Mobile number registration", phoneNumber.toString())
        eventParams.put("First Name", firstName)
        eventParams.put("Last Name", lastName)
        eventParams.put("Email", emailId)
        eventParams.put("OTP Verification", "Success")
        return true
    }

    override fun onClick(view: View?) {
        // Only the view with id btnProceed starts onboarding.
        if (view?.id == R.id.btnProceed) {
            hideKeyboard(lifecycleActivity!!)
            // Network is checked first, so without a network no field message is shown and
            // validateInputs does not run.
            if (ensureNetworkAvailable(hostActivity) && validateInputs()) {
                // Fields are sent untrimmed, and an empty email is sent as an empty string.
                val onboardRequest = OnboardRequest().apply {
                    first_name = binding?.firstNameEditText?.text.toString()
                    last_name = binding?.lastNameEditText?.text.toString()
                    email = binding?.emailEditText?.text.toString()
                }
                viewModel?.onboard(onboardRequest)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
