/*
 * Collects a phone number, asks for an OTP through LoginViewModel, and moves to VerifyOtpFragment
 * when the shared onboarding state reports success. On first start it offers the Google
 * phone-number hint picker, and the picker's result fills the input field in onActivityResult.
 * onViewCreated builds the view model before it wires the listeners and observers, because both of
 * them use it. Outcomes arrive through LiveData observers rather than return values. The fragment
 * subscribes to app-update events in observeViewModel and unsubscribes in onDestroy.
 */
package app.login

import android.app.Activity.RESULT_OK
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
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.analytics.EngagementTracker
import app.catalogue.AppDialogs
import app.catalogue.LocationWebFragment
import app.databinding.BaseLoginBinding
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
import com.fentavex.domain.model.LoginRequest
import com.fentavex.domain.model.OnboardResponse

class LoginFragment : LocationWebFragment(), View.OnClickListener, EventManager.EventListener {

    private var binding: BaseLoginBinding? = null
    private var viewModel: LoginViewModel? = null
    private val logTag = AppLogger.tagFor(LoginFragment::class.java)
    /**
     * Set in requestOtp and read later by navigateToOtp, so the OTP screen gets the number that
     * was actually submitted.
     */
    private var phoneNumber: String? = null
    /**
     * Limits the hint picker to one showing per fragment instance, because onStart runs again when
     * the picker closes and would otherwise reopen it.
     */
    private var firstLaunch = true

    override fun onEvent(event: EventManager.AppEvent, bundle: Bundle?) {
        // Only the app-update event is handled here; any other event is ignored.
        if (event == EventManager.AppEvent.NOTIFY_APP_UPDATE) {
            AppUpdater.instance?.checkForUpdate(requireActivity());
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 104 must match the request code passed in requestHint; other results and cancelled picks
        // are ignored.
        if (requestCode == 104 && resultCode == RESULT_OK) {
            try {
                val cred: Credential? = data?.getParcelableExtra(Credential.EXTRA_KEY)
                // Strips all whitespace so the length check counts only real characters; a missing
                // credential gives an empty string and leaves the field unchanged.
                val number = cred?.id?.replace(Regex("\\s"), "") ?: ""
                if (number.length >= 10) {
                    // Keeps the last ten characters, which drops any prefix: "+91 98765 43210"
                    // becomes "+919876543210" and then "9876543210". Shorter numbers leave the
                    // field untouched.
                    val tempPhone = number.takeLast(10)
                    binding?.editText?.setText(tempPhone.trim())
                }
            } catch (e: Exception) {
                AppLogger.logException(logTag, e.toString(), e)
            }
        }
    }

    override fun onClick(view: View?) {
        val phone = binding?.editText?.text.toString()
        when (view?.id) {
            R.id.btnLogin -> {
                if (isValidPhone(phone)) {
                    hideKeyboard(lifecycleActivity!!)
                    // The OTP request runs only when ensureNetworkAvailable passes, and the
                    // analytics event is sent just before it.
                    if (ensureNetworkAvailable(hostActivity)) {
                        EngagementTracker.trackAppsFlyerEvent(
                            requireContext(), "P8_Enter_Mobile_Number_C",
                            AppConfig.mediaSource
                        )
                        requestOtp(phone)
                    }
                } else {
                    // An invalid number shows an error on the field and refocuses it, with no
                    // network call.
                    binding?.editText?.error = "Please enter valid phone number"
                    binding?.editText?.requestFocus()
                }
            }

            // Both links swap EnterNumberFragment into the same container that the OTP screen
            // uses.
            R.id.tvNewUser, R.id.tvRegister -> {
                lifecycleActivity?.supportFragmentManager?.beginTransaction()?.let {
                    it.replace(R.id.flContainerLayout, EnterNumberFragment())
                    it.commit()
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_login, container, false)
        return binding?.root
    }

    override fun onDestroy() {
        EventManager.getInstance().unsubscribe(EventManager.AppEvent.NOTIFY_APP_UPDATE, this)
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        if (firstLaunch) {
            requestHint()
            firstLaunch = false
        }
        // Runs on every start, unlike the hint request above.
        AppUpdater.instance?.checkForUpdate(lifecycleActivity)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val application = lifecycleActivity?.application!!
        val factory = LoginFactory.createViewModelFactory(application)
        // Scoped to this fragment, but its onboarding state LiveData comes from the shared
        // singleton, so values can outlive the fragment.
        viewModel = ViewModelProvider(this, factory).get(LoginViewModel::class.java)
        setupListeners()
        observeViewModel()
    }

    /**
     * Asks Google Play services for a phone-number hint. Any exception is only logged, and the
     * field stays empty for manual entry.
     */
    fun requestHint() {
        try {
            val hintRequest = HintRequest.Builder().setPhoneNumberIdentifierSupported(true).build();
            val pendingIntent = Credentials.getClient(lifecycleActivity!!).getHintPickerIntent(hintRequest)
            // The result comes back to onActivityResult under request code 104.
            startIntentSenderForResult(pendingIntent.intentSender, 104, null, 0, 0, 0, null)
        } catch (e: java.lang.Exception) {
            AppLogger.logException(logTag, e.toString(), e)
        }
    }

    fun setupListeners() {
        binding?.button?.setOnClickListener(this)
        binding?.tvNewUser?.setOnClickListener(this)
        binding?.tvRegister?.setOnClickListener(this)
        binding?.editText?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Closes the keyboard as soon as ten characters are present, the same length the
                // hint handler fills in.
                if (s?.length == 10) {
                    hideKeyboard(lifecycleActivity!!)
                }
            }
        })
        setupTermsText()
    }

    /**
     * Turns the two labels inside the consent message into clickable links that open the matching
     * pages through openWebPage.
     */
    fun setupTermsText() {
        //set terms text
        val text = getString(R.string.text_yarri_message)
        val tcs: SpannableString = SpannableString(text)
        val termsCondition = object : ClickableSpan() {
            override fun onClick(widget: View) {
                openWebPage(
                    getString(R.string.home_url) + getString(R.string.terms_and_conditions_url),
                    getString(R.string.text_term_conditions),
                    true
                )
            }

            // Replaces the default link look with an underline and the blue label colour; the
            // privacy span below does the same.
            override fun updateDrawState(drawState: TextPaint) {
                super.updateDrawState(drawState)
                drawState.isUnderlineText = true
                drawState.color = lifecycleActivity!!.getColor(R.color.label_color_blue)
            }
        }
        val privacyPolicy = object : ClickableSpan() {
            override fun onClick(widget: View) {
                AppLogger.logInfo(logTag, "privacy policy url --> " + getString(R.string.home_url) + getString(R.string.privacy_policy_url))
                openWebPage(
                    getString(R.string.home_url) + getString(R.string.privacy_policy_url),
                    getString(R.string.text_privacy_policy),
                    true
                )
            }

            override fun updateDrawState(drawState: TextPaint) {
                super.updateDrawState(drawState)
                drawState.isUnderlineText = true
                drawState.color = lifecycleActivity!!.getColor(R.color.label_color_blue)
            }
        }
        val termsTag = getString(R.string.text_term_conditions)
        // indexOf finds the first occurrence, so the message must contain each label exactly. For
        // example, a label starting at 20 with length 18 gets a span from 20 to 38, end exclusive.
        val startTerms = text.indexOf(termsTag)
        tcs.setSpan(
            termsCondition,
            startTerms,
            startTerms + getString(R.string.text_term_conditions).length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        val privacyTag = getString(R.string.text_privacy_policy)
        val startPrivacy = text.indexOf(privacyTag)
        tcs.setSpan(
            privacyPolicy,
            startPrivacy,
            startPrivacy + getString(R.string.text_privacy_policy).length,
            SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // LinkMovementMethod is what lets the ClickableSpans receive taps.
        binding?.txtViewTermCondition?.movementMethod = LinkMovementMethod.getInstance()
        binding?.txtViewTermCondition?.text = tcs
    }

    fun requestOtp(phone: String) {
        this.phoneNumber = phone
        val loginRequest = LoginRequest()
        loginRequest.phoneNumber = phone
        // The country code is fixed here rather than taken from input.
        loginRequest.countryCode = "+91"
        // Nothing is returned; the outcome arrives on onboardingState, handled in
        // observeViewModel.
        viewModel?.login(loginRequest)
    }

    fun observeViewModel() {
        // Paired with the unsubscribe in onDestroy.
        EventManager.getInstance().subscribe(EventManager.AppEvent.NOTIFY_APP_UPDATE, this)
        // Clears whatever the shared LiveData still holds, because observing delivers the current
        // value at once, and a stale LoginSuccess would jump straight to the OTP screen.
        viewModel?.onboardingState?.value = null
        viewModel?.onboardingState?.observe(viewLifecycleOwner, androidx.lifecycle.Observer {
            when (it) {
                is OnboardingViewModel.OnboardingState.LoginSuccess -> {
                    onOtpReceived(it.response)
                }

                is OnboardingViewModel.OnboardingState.ERROR -> {
                    // Codes 500 through 504 inclusive also log an app-down event, so 503 does and
                    // 505 does not; every error still goes to ApiErrorHandler.
                    if (it.response.code() >= 500 && it.response.code() <= 504) {
                        EngagementTracker.trackAppsFlyerEvent(
                            requireContext(),
                            "app_down",
                            AppConfig.mediaSource
                        )
                    }
                    ApiErrorHandler.showResponseError(hostActivity, it.response)
                }

                is OnboardingViewModel.OnboardingState.OnFailureState -> {
                    AppDialogs.showSomethingWentWrong(hostActivity)
                }
                else -> {}
            }
            // Runs for every state, including the null values set in observeViewModel and
            // onOtpReceived.
            showLoading(false)
        })
        // Mirrors the repository's loading flag into the progress indicator.
        viewModel?.dataReadyState?.observe(viewLifecycleOwner, {
            showLoading(it)
        })
        viewModel?.loadingState?.observe(viewLifecycleOwner, Observer {
            // The view model sets this to false only after an offline attempt, so false means the
            // offline dialog should show.
            if (!it) {
                AppDialogs.showNoNetworkDialog(lifecycleActivity)
            }
        })
    }

    fun onOtpReceived(response: OnboardResponse) {
        // Stores the response's access token before leaving the screen.
        AppUpdater.instance?.putUserValue(
            requireContext(),
            "access_token",
            response.accessToken
        )
        // Reset so this success is not delivered again when the shared state is observed later.
        viewModel?.onboardingState?.value = null
        EngagementTracker.trackAppsFlyerEvent(
            requireContext(), "P8_Enter_Mobile_Number_NPL",
            AppConfig.mediaSource
        )
        navigateToOtp(response.otp)
    }

    fun navigateToOtp(otp: String?) {
        val fragment: Fragment = VerifyOtpFragment()
        val args = Bundle()
        args.putString("phone_number", phoneNumber)
        // A null OTP is passed as an empty string, so the receiving fragment always finds the key.
        args.putString("otp", otp ?: "")
        fragment.arguments = args
        lifecycleActivity?.supportFragmentManager?.beginTransaction()?.let {
            it.replace(R.id.flContainerLayout, fragment)
            it.commit()
        }
    }
}
