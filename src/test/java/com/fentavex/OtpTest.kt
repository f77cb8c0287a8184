/*
 * Checks the OTP screen, reached through number entry with the phone picker cancelled so the typed
 * number is used. Covers a returning user's tokens and WhatsApp opt-in, the validating overlay,
 * and resending a new OTP. It also covers reading the code from an SMS through the SMS Retriever
 * consent flow, where the activity is expected to start the consent intent for a result and submit
 * the code found in the returned message.
 */
package com.fentavex

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import app.catalogue.AppDialogs
import app.login.PermissionFragment
import app.login.VerifyOtpFragment
import app.util.AppUpdater
import com.fentavex.host.BackendServer
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Verifying the OTP. */
@RunWith(RobolectricTestRunner::class)
class OtpTest {
    @get:Rule
    val host = HostRule()
    private val backend get() = host.backend

    /** Number entry → register → the OTP screen, for a phone the server may already know by name. */
    private fun otpScreen(phone: String): Activity {
        val activity = AppHost.onboarding()
        // Cancelling the hint picker first keeps it from overwriting the number typed below.
        AppHost.answerPicker(activity, Activity.RESULT_CANCELED, null)
        activity.findViewById<EditText>(R.id.etMobileNumber)!!.setText(phone)
        activity.findViewById<CheckBox>(R.id.chkBoxIAgree)!!.isChecked = true
        activity.findViewById<View>(R.id.btnNext)!!.performClick()
        AppHost.idle(1000)
        assertNotNull(AppHost.fragment(activity, VerifyOtpFragment::class.java))
        return activity
    }

    @Test
    fun returningUserGetsTokensAndTheWhatsAppOptIn() {
        // Seeding a named user lets the OTP step skip the name form and go straight to
        // permissions.
        backend.users["9000000006"] = BackendServer.User("9000000006").apply { firstName = "Ravi"; lastName = "Kumar" }
        val activity = otpScreen("9000000006")
        activity.findViewById<EditText>(R.id.edtTxtCode)!!.setText(backend.otpOf("9000000006"))
        activity.findViewById<View>(R.id.btnNext)!!.performClick()
        AppHost.idle(2000)

        assertNotNull(AppHost.fragment(activity, PermissionFragment::class.java))
        val user = backend.users["9000000006"]!!
        assertTrue(user.whatsappOptedIn)
        assertEquals(1, user.whatsappOptin)
        val updater = AppUpdater.instance!!
        assertTrue(!updater.getUserString(activity, "auth_token").isNullOrEmpty())
        assertTrue(!updater.getUserString(activity, "refresh_token").isNullOrEmpty())
        // Auth and refresh tokens are stored under those keys, and nothing is stored under
        // "access_token".
        assertNull(updater.getUserValue(activity, "access_token"))
    }

    @Test
    fun otpIsResentAndReadFromTheSms() {
        val activity = otpScreen("9000000007")
        assertTrue(AppDialogs.validatingFragment!!.isAdded)
        // The validating overlay is expected to be gone after 16 seconds of idle time.
        shadowOf(activity.mainLooper).idleFor(Duration.ofSeconds(16))
        assertNull(AppDialogs.validatingFragment)

        val first = backend.otpOf("9000000007")
        activity.findViewById<View>(R.id.txtViewResend)!!.performClick()
        AppHost.idle(1000)
        assertEquals(activity.getString(R.string.msg_resend_otp), AppHost.bottomMessage(activity))
        val second = backend.otpOf("9000000007")!!
        // Resend is expected to issue a different OTP.
        assertNotEquals(first, second)

        val consent = Intent("com.google.android.gms.auth.api.phone.ACTION_USER_CONSENT")
        activity.sendBroadcast(Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
            .putExtra(SmsRetriever.EXTRA_STATUS, Status(CommonStatusCodes.SUCCESS))
            .putExtra(SmsRetriever.EXTRA_CONSENT_INTENT, consent))
        AppHost.idle()
        val asked = shadowOf(activity).nextStartedActivityForResult
        assertEquals(consent.action, asked.intent.action)
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK,
            Intent().putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "$second is your Fentavex OTP"))
        AppHost.idle(1500)
        assertTrue(backend.requests.any { it.requestUrl!!.queryParameter("otp") == second })
    }
}
