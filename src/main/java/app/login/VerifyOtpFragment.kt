/*
 * Screen where a user enters a four-digit code by hand or has it filled from an SMS through the
 * Play services consent flow, then sends it to LoginViewModel for checking. Results come back as
 * OnboardingState values on onboardingState, which observeViewModel sends to the process methods.
 * A response with all three tokens stores the session and goes to home or PermissionFragment. A
 * response with only an access token goes to RegistrationFragment. When whatsappOptin is 0,
 * navigation waits for an opt-in request and then a status call to finish. The SMS receiver is
 * registered in onStart and unregistered in onStop, and the consent result comes back through
 * onActivityResult.
 */
package app.login

import android.app.Activity
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.appsflyer.AppsFlyerLib
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.fentavex.R
import com.fentavex.domain.model.OnboardResponse
import com.fentavex.domain.model.OptInOutResponse
import com.fentavex.domain.model.OptInStatusResponse
import com.fentavex.domain.model.VerifyOTPResponse
import com.fentavex.receiver.SmsBroadcastReceiver
import app.analytics.EngagementTracker
import app.catalogue.AppDialogs
import app.catalogue.LocationWebFragment
import app.catalogue.TimeoutListener
import app.databinding.BaseOtpBinding
import app.onboarding.OnboardingViewModel
import app.util.ApiErrorHandler
import app.util.AppConfig
import app.util.AppLogger
import app.util.AppUpdater
import app.util.EventManager
import app.util.hideKeyboard
import java.util.regex.Pattern
import retrofit2.Response

class VerifyOtpFragment : LocationWebFragment(), View.OnClickListener, TimeoutListener,
        EventManager.EventListener {
    /**
     * Set in onViewCreated; every use goes through ?., so calls made before then do nothing.
     */
    private var viewModel: LoginViewModel? = null
    private var binding: BaseOtpBinding? = null
    private var phoneNumber: String? = null
    /**
     * Read from the "New User" argument, default false; when true, trackOtpResult sends no Login
     * events.
     */
    private var isNewUser: Boolean = false
    /**
     * A new instance is made and registered on every onStart and unregistered in onStop.
     */
    private var smsReceiver: SmsBroadcastReceiver? = null
    /**
     * Request code for the SMS consent activity; onActivityResult reads the SMS only when the code
     * matches this value.
     */
    private val reqOne = 200
    private val tag = AppLogger.tagFor(VerifyOtpFragment::class.java)
    private var isFirstStart: Boolean = true
    /**
     * Read from the "otp" argument in onViewCreated.
     */
    private var otp: String? = ""

    /**
     * Sends to actions by view id: submit the typed code, or ask for a new one.
     */
    override fun onClick(v: View?) {
        val id = v?.id
        when (id) {
            R.id.btnNext -> {
                val otp = binding?.pinEntryView?.text.toString()
                // Only exactly four characters are sent; "123" is ignored with no message shown.
                if (otp.length == 4) {
                    hideKeyboard(lifecycleActivity!!)
                    if (ensureNetworkAvailable(hostActivity)) {
                        //Tracking engagement event - OTP clicked
                        EngagementTracker.trackAppsFlyerEvent(requireContext(), "P9_EnterOTP_C", AppConfig.mediaSource)
                        submitOtp(otp)
                    }
                }
            }
            R.id.txtViewResend -> {
                // The new code's response comes back as ResendOtpSuccess and is handled by
                // processOnboard.
                viewModel?.resendOtp()
            }
        }
    }


    private fun setupListeners() {
        try {
            binding?.button?.setOnClickListener(this)
            binding?.textView?.setOnClickListener(this)
            // Typing the fourth digit only hides the keyboard; sending still needs the button or
            // the SMS path.
            binding?.pinEntryView?.setOnPinEnteredListener { pin ->
                if (pin != null) {
                    if (pin.length == 4) {
                        hideKeyboard(lifecycleActivity!!)
                    }
                }
            }
            TextUtils.isEmpty(otp)
            // Starting consent here lets an SMS that arrives while the screen is first shown be
            // offered to the user.
            requestSmsConsent()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun observeViewModel() {
        // App-update notices reach onEvent.
        EventManager.getInstance().subscribe(EventManager.AppEvent.NOTIFY_APP_UPDATE, this)
        // States are handled on the view's lifecycle, so results that arrive after the view is
        // destroyed are not delivered.
        viewModel?.onboardingState?.observe(viewLifecycleOwner) {
            when (it) {
                is OnboardingViewModel.OnboardingState.VerifyOtpSuccess -> processVerifyOtp(it.response)
                is OnboardingViewModel.OnboardingState.VerifyOtpFailure -> processVerifyFailure(it.response)
                is OnboardingViewModel.OnboardingState.ResendOtpSuccess -> processOnboard(it.response)
                is OnboardingViewModel.OnboardingState.OptInOutAPISuccess -> processOptInOut(it.response)
                is OnboardingViewModel.OnboardingState.OptInStatusAPISuccess -> processOptInStatus(it.response)
                is OnboardingViewModel.OnboardingState.ERROR -> ApiErrorHandler.showResponseError(hostActivity, it.response)
                is OnboardingViewModel.OnboardingState.OnFailureState -> AppDialogs.showSomethingWentWrong(hostActivity)
                else -> {}
            }
            // Runs after every state, including the null set by processVerifyOtp, so the spinner
            // is always cleared once a result arrives.
            showLoading(false)
        }

        viewModel?.dataReadyState?.observe(viewLifecycleOwner, Observer {
            showLoading(it)
        })

        viewModel?.loadingState?.observe(viewLifecycleOwner, Observer {
            // A false loading state is shown to the user as a no-network dialog.
            if (!it) {
                AppDialogs.showNoNetworkDialog(lifecycleActivity)
            }
        })

    }

    private fun requestSmsConsent() {
        try {
            // A null sender lets the consent prompt accept a matching message from any number; the
            // prompt's intent arrives through the receiver registered in startSmsRetriever.
            SmsRetriever.getClient(requireContext()).startSmsUserConsent(null)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun startSmsRetriever() {
        try {
            // Passes this as the TimeoutListener, so onTimeout closes the dialog.
            AppDialogs.showValidatingDialog(requireActivity(), getString(R.string.reading_otp), this)
            smsReceiver = SmsBroadcastReceiver()
            smsReceiver?.setListener(object : SmsBroadcastReceiver.SmsListener {
                override fun onConsentIntent(intent: Intent?) {
                    AppLogger.logInfo(tag, "SmsRetriever Success")
                    // Shows the system consent prompt; the chosen message comes back in
                    // onActivityResult under reqOne.
                    startActivityForResult(intent!!, reqOne)
                }

                override fun onTimeout() {
                    AppLogger.logInfo(tag, "SmsRetriever Fail")
                }

            })
            val intentFilter = IntentFilter(com.google.android.gms.auth.api.phone.SmsRetriever.SMS_RETRIEVED_ACTION)
            // Registered on the activity, so onStop must unregister it or the receiver would
            // outlive the fragment.
            requireActivity().registerReceiver(smsReceiver, intentFilter)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_verify_otp, container, false)
        return binding?.root
    }

    override fun onStart() {
        super.onStart()
        if (isFirstStart) {
            isFirstStart = false
        }
        AppUpdater.instance?.checkForUpdate(requireActivity())
        // Runs on every start, so returning to the screen registers a fresh receiver and shows the
        // dialog again.
        startSmsRetriever()
    }


    override fun onStop() {
        super.onStop()
        try {
            AppDialogs.dismissValidatingDialog()
            // Unregistering a receiver that was never registered throws, and the catch absorbs
            // that.
            requireActivity().unregisterReceiver(smsReceiver)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The ViewModel must exist before setupListeners and observeViewModel run, because both
        // use it.
        val factory = LoginFactory.createViewModelFactory(lifecycleActivity?.application!!)
        viewModel = ViewModelProvider(this, factory).get(LoginViewModel::class.java)
        phoneNumber = arguments?.getString("phone_number")
        otp = arguments?.getString("otp")
        // These argument keys must match the ones the caller put in the Bundle.
        isNewUser = arguments?.getBoolean("New User", false) ?: false
        setupListeners()
        observeViewModel()
    }

    private fun submitOtp(otp: String) {
        viewModel?.verifyOtp(otp)
    }


    private fun processOnboard(response: OnboardResponse) {
        try {
            // The resend response's access token replaces the stored access_token.
            AppUpdater.instance?.putUserValue(requireActivity(), "access_token", response.accessToken)
            // Clearing the pin stops the old code from being sent again with the new one.
            binding?.pinEntryView?.clear()
            TextUtils.isEmpty(response.otp)
            requestSmsConsent()
            AppDialogs.showBottomMessage(requireActivity(), getString(R.string.msg_resend_otp))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun processVerifyFailure(response: Response<VerifyOTPResponse>) {
        AppLogger.logError(tag, "Response failure---**** " + response.toString())
        // Counts 500 to 504 inclusive as the app being down; 503 is tracked, but 505 or 400 is
        // not.
        if (response.code() >= 500 && response.code() <= 504) {
            EngagementTracker.trackAppsFlyerEvent(requireContext(), "app_down", AppConfig.mediaSource)
        }
        AppDialogs.showResponseMessage(requireActivity(), response)
        // Also recorded as a failed Login for returning users.
        trackOtpResult(false)
    }

    private fun processVerifyOtp(response: VerifyOTPResponse) {
        // All three tokens mean a full login; an access token alone sends the user to registration
        // instead.
        if (!TextUtils.isEmpty(response.refreshToken) &&
            !TextUtils.isEmpty(response.accessTokenExpiry) && !TextUtils.isEmpty(response.accessToken)) {

            //Gupshup API : start
            if (response.whatsappOptin != null && response.whatsappOptin == 0) {
                try {
                    val url = "rest?method=OPT_IN&" +
                            "format=json&userid=" + resources.getString(R.string.gupshup_userid) +
                            "&password=" + resources.getString(R.string.gupshup_password) +
                            "&phone_number=91" + phoneNumber + "&v=1.1&auth_scheme=plain&channel=WHATSAPP"

                    // The request URL carries the account password, so it is not logged
                    AppLogger.logInfo(tag, "WhatsApp Option API")
                    // The result comes back as OptInOutAPISuccess, handled by processOptInOut.
                    viewModel?.requestOtp(url)
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }
            //Gupshup API : end

            AppUpdater.instance?.putUserValue(requireContext(), "auth_token", response.accessToken)
            // Clears any access_token written by processOnboard or by the access-token-only
            // branch, now that auth_token holds the verified token.
            AppUpdater.instance?.putUserValue(requireContext(), "access_token", null)
            AppUpdater.instance?.putUserValue(requireContext(), "refresh_token", response.refreshToken)
            AppUpdater.instance?.putUserValue(requireContext(), "token_expiry", response.accessTokenExpiry)
            if (!TextUtils.isEmpty(phoneNumber))
                try {
                    // The phone number becomes the AppsFlyer customer id, so it is set only when
                    // it is present.
                    AppsFlyerLib.getInstance().setCustomerUserId(phoneNumber!!)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            // Same check as the one above, reversed: null or non-zero navigates now, while 0 waits
            // for processOptInStatus.
            if (response.whatsappOptin == null || response.whatsappOptin!! != 0) {
                proceedAfterVerify()
            }
        } else if (!TextUtils.isEmpty(response.accessToken)) {
            AppUpdater.instance?.putUserValue(requireContext(), "access_token", response.accessToken)
            // The access-token-only path passes the phone number on to RegistrationFragment.
            openPhoneEntry()
        }

        //Tracking engagement event - OTP verify success
        EngagementTracker.trackAppsFlyerEvent(lifecycleActivity, "yr_otp_verification", AppConfig.mediaSource)

        // Resetting to null stops LiveData from sending VerifyOtpSuccess again to a new observer
        // after the view is rebuilt, which would store the tokens and navigate a second time.
        viewModel?.onboardingState?.value = null
    }

    private fun proceedAfterVerify() {
        // Stored only after a verified login, here on the shared path for both the direct and the
        // opt-in routes.
        AppUpdater.instance?.putUserValue(lifecycleActivity, "mobile_number", phoneNumber)

        trackOtpResult(true)

        //Tracking engagement event - OTP verify success
        EngagementTracker.trackAppsFlyerEvent(requireContext(), "P9_EnterOTP_NPL", AppConfig.mediaSource)

        // Users who already granted location go straight home; others go to PermissionFragment
        // first.
        if (hasLocationPermission()) {
            openHome()
        } else {
            lifecycleActivity?.let {
                it.supportFragmentManager
                        .beginTransaction()
                        .replace(R.id.flContainerLayout, PermissionFragment())
                        .commit()
            }
        }
    }

    private fun openPhoneEntry() {
        val mobileFragment = RegistrationFragment()
        val bundle = Bundle()
        bundle.putString("phone_number", phoneNumber)
        mobileFragment.arguments = bundle

        lifecycleActivity?.let {
            it.supportFragmentManager
                    .beginTransaction()
                    .replace(R.id.flContainerLayout, mobileFragment)
                    .commit()
        }
    }

    private fun trackOtpResult(success: Boolean) {
        // New users are skipped completely, on both success and failure.
        if (!isNewUser) {
            val dataMap = HashMap<String, Any?>()
            if (success) {
                // Only a successful login registers the user with the trackers.
                EngagementTracker.registerUser(requireContext(), phoneNumber, null, AppConfig.mediaSource)
                EngagementTracker.trackUserExperiorProperties(requireContext(), phoneNumber, null, AppConfig.mediaSource)
                dataMap["OTP Verification"] = "Success"
            } else {
                dataMap["OTP Verification"] = "Failure"
            }
            //Tracking engagement event - Login
            dataMap["Mobile Number"] = phoneNumber.toString()

            // The same map goes to all three trackers, for example {"OTP Verification": "Failure",
            // "Mobile Number": "98..."}.
            EngagementTracker.trackAppsFlyerEventWithData(requireContext(), "Login", dataMap, AppConfig.mediaSource)
            EngagementTracker.trackCleverTapEvent(requireContext(), "Login", dataMap, AppConfig.mediaSource)
            EngagementTracker.trackUserExperiorEvent(requireContext(), "Login", dataMap, AppConfig.mediaSource)
        }
    }

    /**
     * Called by the validating dialog when it times out; it only closes the dialog, and the SMS
     * receiver stays registered until onStop.
     */
    override fun onTimeout() {
        try {
            AppDialogs.dismissValidatingDialog()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onEvent(event: EventManager.AppEvent?, msg: Bundle?) {
        try {
            if (event == EventManager.AppEvent.NOTIFY_APP_UPDATE) {
                // Runs the update check again when another part of the app posts
                // NOTIFY_APP_UPDATE.
                AppUpdater.instance?.checkForUpdate(lifecycleActivity)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun extractOtp(message: String?) {
        try {
            // The empty alternative always matches, so this finds the first four digits in a row
            // anywhere in the message: "Code 4821 valid" gives 4821, and "123456" gives 1234.
            val otpMatcher = Pattern.compile("(|^)\\d{4}").matcher(message)
            val matcher = if (otpMatcher.find()) otpMatcher else null
            if (matcher != null) {

                binding?.pinEntryView?.setText(matcher.group(0))
                try {
                    AppDialogs.dismissValidatingDialog()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Reads the code back from the view and sends it under the same length and network
                // checks as the button.
                val otp = binding?.pinEntryView?.text.toString()
                if (otp.length == 4) {
                    hideKeyboard(lifecycleActivity!!)

                    if (ensureNetworkAvailable(hostActivity)) {
                        //Tracking engagement event - OTP clicked
                        EngagementTracker.trackAppsFlyerEvent(requireContext(), "P9_EnterOTP_C", AppConfig.mediaSource)
                        submitOtp(otp)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result for any other request code clears the pin field.
        if (requestCode == reqOne) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                try {
                    extractOtp(data.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } else
            binding?.pinEntryView?.clear()
    }

    //Gupshup Opt In/Out : start
    private fun processOptInOut(response: OptInOutResponse) {
        AppLogger.logInfo(tag, "WhatsApp Option API response --$response")
        // Only a "success" status moves on to optInStatus("1"), whose reply arrives as
        // OptInStatusAPISuccess.
        if (response.response?.status == "success") {
            try {
                viewModel?.optInStatus("1")

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


    private fun processOptInStatus(response: OptInStatusResponse) {
        // The response body is not read; its arrival alone completes the held-back navigation.
        proceedAfterVerify()
    }
}
