/*
 * Exercises number entry, the terms links and log-in on real screens against the HostRule backend.
 * Each step types into a field, clicks, idles for 1000 ms, and then reads one result: a field
 * error, a bottom message, a dialog title, a started intent or the fragment now shown. Server
 * state is checked through backend.users and backend.otpOf.
 */
package com.fentavex

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import app.login.EnterNumberFragment
import app.login.LoginFragment
import app.login.VerifyOtpFragment
import com.fentavex.common.ui.WebViewActivity
import com.fentavex.host.BackendServer
import com.fentavex.presentation.register.LoginActivity
import com.google.android.gms.auth.api.credentials.Credential
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The number entry and log-in screens. */
@RunWith(RobolectricTestRunner::class)
class NumberEntryTest {
    @get:Rule
    val host = HostRule()
    private val backend get() = host.backend

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id)!!.setText(text)
    /**
     * Every click idles 1000 ms so posted work settles before the assertions read the screen.
     */
    private fun Activity.click(id: Int) { findViewById<View>(id)!!.performClick(); AppHost.idle(1000) }

    @Test
    fun numberEntryChecksThenRegisters() {
        val activity = AppHost.onboarding()
        // Five digits fail the phone check, shown as the field's error, and no user reaches the
        // server.
        activity.type(R.id.etMobileNumber, "90000")
        activity.click(R.id.btnNext)
        assertEquals("Please enter valid phone number", activity.findViewById<EditText>(R.id.etMobileNumber)!!.error)
        assertNull(backend.users["90000"])

        // A valid number with the policy box unchecked is stopped by a bottom message instead.
        activity.type(R.id.etMobileNumber, "9000000003")
        activity.click(R.id.btnNext)
        assertEquals("Please accept Exampleapp's policies to proceed", AppHost.bottomMessage(activity))

        activity.findViewById<CheckBox>(R.id.chkBoxIAgree)!!.isChecked = true
        val manager = activity.getSystemService(ConnectivityManager::class.java)!!
        // The live network info is saved before going offline, so it can be restored for the
        // server-failure step.
        val online = manager.activeNetworkInfo
        AppHost.offline()
        activity.click(R.id.btnNext)
        assertEquals(activity.getString(R.string.no_network), AppHost.dialogTitle())
        assertNull(backend.users["9000000003"])

        shadowOf(manager).setActiveNetworkInfo(online)
        // With the network back but the server stopped, the failure surfaces as the generic
        // something-went-wrong message.
        backend.stop()
        activity.click(R.id.btnNext)
        assertEquals(activity.getString(R.string.something_went_wrong), AppHost.bottomMessage(activity))
    }

    @Test
    fun termsLinksSignInAndPhoneHint() {
        val activity = AppHost.onboarding()
        AppHost.answerPicker(activity, Activity.RESULT_OK,
            Intent().putExtra(Credential.EXTRA_KEY, Credential.Builder("+919000000004").build()))
        assertEquals("9000000004", activity.findViewById<EditText>(R.id.etMobileNumber)!!.text.toString())

        val terms = activity.findViewById<TextView>(R.id.txtViewTermCondition)!!
        val spans = (terms.text as Spanned).getSpans(0, terms.text.length, ClickableSpan::class.java)
        // The first clickable span opens terms on WebViewActivity with home_url plus the terms
        // path and its title; the second opens the privacy policy.
        spans[0].onClick(terms)
        val page = shadowOf(activity).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, page.component!!.className)
        assertEquals(activity.getString(R.string.home_url) + activity.getString(R.string.terms_and_conditions_url), page.getStringExtra("WEB_URL"))
        assertEquals(activity.getString(R.string.text_term_conditions), page.getStringExtra("WEB_TITLE"))
        spans[1].onClick(terms)
        assertEquals(activity.getString(R.string.text_privacy_policy), shadowOf(activity).nextStartedActivity.getStringExtra("WEB_TITLE"))


        activity.click(R.id.txtViewSignIn)
        assertNotNull(AppHost.fragment(activity, LoginFragment::class.java))
    }

    @Test
    fun logInAsksForAnOtpOrGoesToRegistration() {
        val activity = AppHost.start(LoginActivity::class.java).get()
        assertNotNull(AppHost.fragment(activity, LoginFragment::class.java))
        activity.type(R.id.etMobileNumber, "123")
        activity.click(R.id.btnLogin)
        assertEquals("Please enter valid phone number", activity.findViewById<EditText>(R.id.etMobileNumber)!!.error)

        activity.type(R.id.etMobileNumber, "9000000005")
        activity.click(R.id.btnLogin)
        AppHost.idle(500)
        // A valid number moves log-in to the OTP screen, whose arguments carry the same OTP the
        // server issued.
        val otp = AppHost.fragment(activity, VerifyOtpFragment::class.java)!!
        assertEquals(backend.otpOf("9000000005"), otp.requireArguments().getString("otp"))

        // A fresh activity is started so the register link is tested from the log-in screen rather
        // than the OTP screen.
        val again = AppHost.start(LoginActivity::class.java).get()
        again.click(R.id.tvRegister)
        assertNotNull(AppHost.fragment(again, EnterNumberFragment::class.java))
    }
}
