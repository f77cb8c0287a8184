/*
 * Collects a mobile number for sign-up and offers the device's phone-number hint picker once,
 * filling the field with the last ten characters of the chosen number. Pressing next checks the
 * number, then the terms checkbox, then the network, and passes a request to LoginViewModel. The
 * onboardingState observer then either saves the access token and moves to VerifyOtpFragment or
 * shows an error. The phoneNumber field carries the submitted number from submitPhoneNumber to
 * openOtpScreen, so it must be set before the success state arrives. The fragment also listens for
 * the app-update event on EventManager until onDestroy.
 */
package app.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.analytics.EngagementTracker
import app.catalogue.AppDialogs
import app.catalogue.LocationWebFragment
import app.databinding.BasePhoneNumberBinding
import app.onboarding.OnboardingViewModel
import app.util.ApiErrorHandler
import app.util.AppConfig
import app.util.AppLogger
import app.util.AppUpdater
import app.util.EventManager
import app.util.hideKeyboard
import app.util.isValidPhone
import com.google.android.gms.auth.api.credentials.Credential
import com.google.android.gms.auth.api.credentials.Credentials
import com.google.android.gms.auth.api.credentials.HintRequest
import com.fentavex.R
import com.fentavex.domain.model.OnboardResponse
import com.fentavex.domain.model.RegisterRequest

class EnterNumberFragment : LocationWebFragment(), View.OnClickListener,
    EventManager.EventListener {
    private var binding: BasePhoneNumberBinding? = null
    private var viewModel: LoginViewModel? = null
    /**
     * Holds the last number sent for registration. openOtpScreen forwards it, so it stays null
     * until next is pressed with a valid number and the box checked.
     */
    private var phoneNumber: String? = null

    private val TAG = AppLogger.tagFor(EnterNumberFragment::class.java)

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?,
    ): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_enter_number, container, false)
        return binding?.root
    }

    /**
     * Reacts only to the app-update notification by rerunning the update check against the host
     * activity; every other event is ignored.
     */
    override fun onEvent(event: EventManager.AppEvent?, data: Bundle?) {
        when (event) {
            EventManager.AppEvent.NOTIFY_APP_UPDATE -> {
                AppUpdater.instance?.checkForUpdate(requireActivity())
            }

            else -> {}
        }
    }

    /**
     * The number is stored before the call so that the success path can forward it to the OTP
     * screen. The country code is fixed, so only the local digits come from the user.
     */
    private fun submitPhoneNumber(phone: String) {
        phoneNumber = phone
        val requestModel = RegisterRequest()
        requestModel.phoneNumber = phone
        requestModel.countryCode = "+91"
        viewModel?.register(requestModel)
    }

    /**
     * Opens the credential hint picker for phone numbers, and its result comes back in
     * onActivityResult under the same request code. Any failure to build or launch the picker is
     * only logged, which leaves the user to type the number.
     */
    private fun requestPhoneHint() {
        try {
            val hintRequest = HintRequest.Builder()
                .setPhoneNumberIdentifierSupported(true)
                .build()
            val intent =
                Credentials.getClient(lifecycleActivity).getHintPickerIntent(hintRequest)
            startIntentSenderForResult(
                intent.intentSender,
                104, null, 0, 0, 0, null
            )
        } catch (e: Exception) {
            AppLogger.logException(TAG, e.toString(), e)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 104 && resultCode == Activity.RESULT_OK) {
            try {
                val credential = data?.getParcelableExtra<Credential>(Credential.EXTRA_KEY)
                // Removes all whitespace, so a hint such as "+12 34567 89012" becomes
                // "+123456789012" (13 characters) and the substring below keeps "3456789012". A
                // missing credential or id gives an empty string, which fails the length check.
                val phoneNumber = credential?.id?.replace(Regex("\\s"), "") ?: ""
                val phoneNumberLength: Int = phoneNumber.length
                // Results shorter than ten characters are dropped, and the field keeps whatever it
                // already held.
                if (phoneNumberLength >= 10) {
                    val extractedPhone: String = phoneNumber.substring(
                        phoneNumberLength - 10,
                        phoneNumberLength
                    ).trim { it <= ' ' }
                    binding?.editText?.setText(extractedPhone)
                }
            } catch (e: Exception) {
                AppLogger.logException(TAG, e.toString(), e)
            }
        }
    }

    /**
     * For next, the checks run in this order: validity, then the checkbox, then
     * ensureNetworkAvailable. An invalid number therefore shows a field error even when the box is
     * unchecked, and no request is sent while ensureNetworkAvailable returns false.
     */
    override fun onClick(v: View?) {
        val editString = binding?.editText?.text.toString()
        when (v?.id) {
            R.id.btnNext -> if (isValidPhone(editString)) {
                hideKeyboard(lifecycleActivity)
                if (binding?.checkBox?.isChecked == true) {
                    if (ensureNetworkAvailable(hostActivity)) {
                        // This pair of tracking events fires on every accepted submit, before the
                        // server answers; the matching pair ending in NPL is sent only after
                        // success.
                        EngagementTracker.trackAppsFlyerEvent(
                            requireContext(), "P3_Accept_T&C_C", AppConfig.mediaSource
                        )
                        EngagementTracker.trackAppsFlyerEvent(
                            requireContext(), "P8_Enter_Mobile_Number_C", AppConfig.mediaSource
                        )
                        submitPhoneNumber(editString)
                    }
                } else {
                    AppDialogs.showBottomMessage(
                        lifecycleActivity,
                        "Please accept Exampleapp's policies to proceed"
                    )
                }
            } else {
                binding?.editText?.error = "Please enter valid phone number"
                binding?.editText?.requestFocus()
            }

            // Replaces this screen in the same container without adding it to the back stack.
            R.id.txtViewSignIn -> {
                val fragment = LoginFragment()
                lifecycleActivity?.supportFragmentManager?.beginTransaction()
                    ?.replace(R.id.flContainerLayout, fragment)?.commit()
            }
        }
    }

    /**
     * Lets the hint picker open only on the first onStart of this instance. Returning from the
     * picker or from the background starts the fragment again, and that must not reopen it.
     */
    private var isFirstStart = true

    override fun onStart() {
        super.onStart()
        if (isFirstStart) {
            requestPhoneHint()
            isFirstStart = false
        }

        // Unlike the hint, the update check runs on every start.
        AppUpdater.instance?.checkForUpdate(lifecycleActivity)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Setup needs the attached activity's application, and the non-null assertion throws if
        // the fragment is not attached.
        val application = lifecycleActivity?.application!!
        val factory = LoginFactory.createViewModelFactory(application)
        viewModel = ViewModelProvider(this, factory)[LoginViewModel::class.java]
        setupListeners()
        observeViewModel()
    }

    /**
     * Stores the token through AppUpdater, then clears the state so that the same success is not
     * handled again when an observer attaches later. After that it opens the OTP screen.
     */
    private fun onRegistrationSuccess(response: OnboardResponse) {
        AppUpdater.instance?.putUserValue(requireContext(), "access_token", response.accessToken)
        viewModel?.onboardingState?.value = null
        EngagementTracker.trackAppsFlyerEvent(
            requireContext(), "P3_Accept_T&C_NPL", AppConfig.mediaSource
        )
        EngagementTracker.trackAppsFlyerEvent(
            requireContext(), "P8_Enter_Mobile_Number_NPL", AppConfig.mediaSource
        )
        openOtpScreen(response.otp)
    }

    private fun setupListeners() {
        binding?.button?.setOnClickListener(this)
        binding?.txtViewSignIn?.setOnClickListener(this)

        // Hides the keyboard on every change, as soon as the typed text passes isValidPhone.
        binding?.editText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (isValidPhone(s.toString())) hideKeyboard(lifecycleActivity)
            }

            override fun afterTextChanged(s: Editable?) {}
        })
        setupTermsText()
    }

    /**
     * The OTP screen receives the number, the code and a "New User" flag. The flag is always true
     * because only registration reaches here, and a null otp is sent as an empty string.
     */
    private fun openOtpScreen(otp: String?) {
        val fragment: Fragment = VerifyOtpFragment()
        val bundle = Bundle()
        bundle.putString("phone_number", phoneNumber)
        bundle.putString("otp", otp ?: "")
        bundle.putBoolean("New User", true)
        fragment.arguments = bundle
        lifecycleActivity?.supportFragmentManager?.beginTransaction()
            ?.replace(R.id.flContainerLayout, fragment)?.commit()
    }

    private fun observeViewModel() {
        EventManager.getInstance().subscribe(EventManager.AppEvent.NOTIFY_APP_UPDATE, this)
        // Clears any state left in the view model before observing. LiveData would otherwise
        // replay a previous success or error to this new observer and, for example, open the OTP
        // screen again.
        viewModel?.onboardingState?.value = null
        viewModel?.onboardingState?.observe(viewLifecycleOwner) {
            when (it) {
                is OnboardingViewModel.OnboardingState.RegisterSuccess -> {
                    onRegistrationSuccess(it.response)
                }

                is OnboardingViewModel.OnboardingState.ERROR -> {
                    // Only codes 500 through 504 are counted as an outage event, but the error
                    // response is shown in every case.
                    if (it.response.code() >= 500 && it.response.code() <= 504) {
                        EngagementTracker.trackAppsFlyerEvent(
                            requireContext(), "app_down", AppConfig.mediaSource
                        )
                    }
                    ApiErrorHandler.showResponseError(hostActivity, it.response)
                }

                is OnboardingViewModel.OnboardingState.OnFailureState -> {
                    // Handle failure state
                    AppDialogs.showSomethingWentWrong(hostActivity)
                }

                else -> {}
            }
            // Always handle loading state
            showLoading(false)
        }

        // dataReadyState drives the loading indicator directly. A false value on loadingState
        // opens the no-network dialog instead.
        viewModel?.dataReadyState?.observe(viewLifecycleOwner) {
            showLoading(it)
        }

        viewModel?.loadingState?.observe(viewLifecycleOwner) {
            if (!it) AppDialogs.showNoNetworkDialog(lifecycleActivity)
        }
    }

    /**
     * Makes the two phrases inside the terms message clickable by finding their string resources
     * in it. Each phrase opens the site base URL plus its own path in the web page. Both phrases
     * must appear exactly in the message, because indexOf returns -1 otherwise and setSpan throws
     * on a negative start.
     */
    private fun setupTermsText() {
        val termsAndPolicyMessage: String = getString(R.string.text_yarri_message)
        val spannableTermSlogan = SpannableString(termsAndPolicyMessage)
        val termsCondition: ClickableSpan = object : ClickableSpan() {
            override fun onClick(view: View) {
                openWebPage(
                    getString(R.string.home_url) + getString(R.string.terms_and_conditions_url),
                    getString(R.string.text_term_conditions),
                    true
                )
            }

            // Both spans are underlined and coloured blue whatever the link colour of the text
            // view, and LinkMovementMethod is what lets taps reach onClick.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = true
                ds.color = (lifecycleActivity!!.getColor(R.color.label_color_blue))
            }
        }
        val privacyPolicy: ClickableSpan = object : ClickableSpan() {
            override fun onClick(view: View) {
                openWebPage(
                    getString(R.string.home_url) + getString(R.string.privacy_policy_url),
                    getString(R.string.text_privacy_policy),
                    true
                )
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = true
                ds.color = (lifecycleActivity!!.getColor(R.color.label_color_blue))
            }
        }
        spannableTermSlogan.setSpan(
            termsCondition,
            termsAndPolicyMessage.indexOf(getString(R.string.text_term_conditions)),
            termsAndPolicyMessage.indexOf(getString(R.string.text_term_conditions)) + getString(R.string.text_term_conditions).length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannableTermSlogan.setSpan(
            privacyPolicy,
            termsAndPolicyMessage.indexOf(getString(R.string.text_privacy_policy)),
            termsAndPolicyMessage.indexOf(getString(R.string.text_privacy_policy)) + getString(R.string.text_privacy_policy).length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        binding?.txtViewTermCondition?.movementMethod = LinkMovementMethod.getInstance()
        binding?.txtViewTermCondition?.text = spannableTermSlogan
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        // The update listener is removed only here, so it stays registered after the view is gone
        // until the fragment itself is destroyed.
        EventManager.getInstance()
            .unsubscribe(EventManager.AppEvent.NOTIFY_APP_UPDATE, this)
        super.onDestroy()
    }
}
