/*
 * Walks a new user through onboarding, from number entry (opened by the "register_fragment" extra)
 * to the OTP screen, a wrong and then the right OTP, the name form and finally the permission
 * screen. After each idle of 1500 to 2000 ms, the test reads the fragment shown. At the end it
 * checks the saved user, the stored auth token and a request recorded by the backend.
 */
package com.fentavex

import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import app.login.PermissionFragment
import app.login.RegistrationFragment
import app.login.VerifyOtpFragment
import app.util.AppUpdater
import com.fentavex.host.BackendServer
import com.fentavex.presentation.register.OnBoardingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OnboardingFlowTest {
    @get:Rule
    val host = HostRule()
    private val backend get() = host.backend

    @Test
    fun newUserRegistersVerifiesAndGivesName() {
        val activity = AppHost.start(OnBoardingActivity::class.java,
            Intent(AppHost.app, OnBoardingActivity::class.java).putExtra("onboarding_launch_screen", "register_fragment")).get()
        activity.findViewById<EditText>(R.id.etMobileNumber)!!.setText("9000000001")
        activity.findViewById<CheckBox>(R.id.chkBoxIAgree)!!.isChecked = true
        activity.findViewById<View>(R.id.btnNext)!!.performClick()
        AppHost.idle(1500)

        val otp = AppHost.fragment(activity, VerifyOtpFragment::class.java)!!
        assertEquals("9000000001", otp.requireArguments().getString("phone_number"))
        assertEquals(backend.otpOf("9000000001"), otp.requireArguments().getString("otp"))
        // Picks a code that can never match: "1111" when the real OTP is "0000", otherwise "0000".
        val wrong = if (backend.otpOf("9000000001") == "0000") "1111" else "0000"
        activity.findViewById<EditText>(R.id.edtTxtCode)!!.setText(wrong)
        activity.findViewById<View>(R.id.btnNext)!!.performClick()
        AppHost.idle(1500)
        // A wrong code is expected to yield only the incorrect-OTP message.
        assertEquals("The OTP you entered is incorrect", AppHost.bottomMessage(activity))

        activity.findViewById<EditText>(R.id.edtTxtCode)!!.setText(backend.otpOf("9000000001"))
        activity.findViewById<View>(R.id.btnNext)!!.performClick()
        AppHost.idle(1500)

        assertNotNull(AppHost.fragment(activity, RegistrationFragment::class.java))
        activity.findViewById<EditText>(R.id.edtTxtFirstName)!!.setText("Asha")
        activity.findViewById<EditText>(R.id.edtTxtLastName)!!.setText("Verma")
        activity.findViewById<View>(R.id.btnProceed)!!.performClick()
        // Proceeding with first and last name only is expected to save the user and reach the
        // permission screen.
        AppHost.idle(2000)

        assertNotNull(AppHost.fragment(activity, PermissionFragment::class.java))
        assertEquals("Asha", backend.users["9000000001"]!!.firstName)
        val authToken = AppUpdater.instance!!.getUserString(activity, "auth_token")
        assertTrue(!authToken.isNullOrEmpty())
        // The backend must also have received a request on the REST path asserted here.
        assertTrue(backend.requests.any { it.requestUrl!!.encodedPath == "/gupshup/rest" })
    }
}
