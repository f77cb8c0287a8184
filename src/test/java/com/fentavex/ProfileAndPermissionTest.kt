/*
 * Checks the profile form's validation and the location permission screen. RegistrationFragment is
 * placed straight into the onboarding container with only a phone argument, and a local proceed
 * helper fills the three fields, clicks and returns the bottom message. The permission tests call
 * onRequestPermissionsResult by hand with request code 1007, then read the label of the dialog's
 * permission button and the intent started after it.
 */
package com.fentavex

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.catalogue.AppDialogs
import app.catalogue.LocationPermissionActivity
import app.login.RegistrationFragment
import app.onboarding.OnboardingViewModel
import com.fentavex.domain.model.OnboardRequest
import com.fentavex.common.ui.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The profile's input rules and the location permission. */
@RunWith(RobolectricTestRunner::class)
class ProfileAndPermissionTest {
    private val fine = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)

    @Before
    fun setUp() = AppHost.prepare()

    @Test
    fun profileNeedsBothNamesAndAValidEmail() {
        val activity = AppHost.onboarding() as FragmentActivity
        // commitNow attaches the form at once, so its views can be found right away.
        activity.supportFragmentManager.beginTransaction().replace(R.id.flContainerLayout,
            RegistrationFragment().apply { arguments = Bundle().apply { putString("phone_number", "9000000008") } }).commitNow()
        // Returns the bottom message shown after one attempt, or null when none shows.
        fun proceed(first: String, last: String, email: String): String? {
            activity.findViewById<EditText>(R.id.edtTxtFirstName)!!.setText(first)
            activity.findViewById<EditText>(R.id.edtTxtLastName)!!.setText(last)
            activity.findViewById<EditText>(R.id.edtTxtEmail)!!.setText(email)
            activity.findViewById<View>(R.id.btnProceed)!!.performClick()
            AppHost.idle()
            return AppHost.bottomMessage(activity)
        }
        // Checks run in order (first name, then last name, then email), each message naming the
        // first failing field; "asha@" fails the email check.
        assertEquals("Enter First name", proceed("", "Verma", ""))
        assertEquals("Enter Last name", proceed("Asha", "", ""))
        assertEquals("Please Enter valid Email Address", proceed("Asha", "Verma", "asha@"))
        // A sign-up that is not sent (no email given) does not leave the screens loading.
        val onboarding = OnboardingViewModel.getInstance()
        onboarding.signUp(AppHost.app, OnboardRequest().apply { first_name = "Asha"; last_name = "Verma" })
        AppHost.idle()
        // A request without an email is not sent, and isLoading must end false rather than stay
        // true.
        assertEquals(false, onboarding.isLoading.value)
    }

    private fun permissionButton(): TextView = AppDialogs.dialog!!.findViewById(R.id.tvPermission)!!

    @Test
    fun grantedPermissionOpensHome() {
        val activity = AppHost.onboarding("permission_fragment") as LocationPermissionActivity
        activity.findViewById<View>(R.id.btnNext)!!.performClick()
        assertEquals(fine.toList(), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
        // Permission is granted in the shadow before the result is delivered, so the activity's
        // own check agrees with the result.
        shadowOf(AppHost.app).grantPermissions(*fine)
        activity.onRequestPermissionsResult(1007, fine, intArrayOf(PackageManager.PERMISSION_GRANTED))
        AppHost.idle()
        val home = shadowOf(activity).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, home.component!!.className)
        // Granting opens WebViewActivity on home_url.
        assertEquals(activity.getString(R.string.home_url), home.getStringExtra("WEB_URL"))
    }

    @Test
    fun thirdDenialOrDontAskSendsToSettings() {
        var activity = AppHost.onboarding("permission_fragment") as LocationPermissionActivity
        shadowOf(AppHost.app.packageManager).setShouldShowRequestPermissionRationale(fine[0], true)
        // With rationale allowed, the first two denials label the button give_permission and the
        // third enable_permission, whose click opens the app's details settings.
        for (denial in 1..3) {
            activity.onRequestPermissionsResult(1007, fine, intArrayOf(PackageManager.PERMISSION_DENIED))
            val label = permissionButton().text.toString()
            assertEquals(activity.getString(if (denial < 3) R.string.give_permission else R.string.enable_permission), label)
            permissionButton().performClick()
        }
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).nextStartedActivity.action)

        activity = AppHost.onboarding("permission_fragment") as LocationPermissionActivity
        // Without rationale, as after "don't ask again", a single denial already shows
        // enable_permission.
        shadowOf(AppHost.app.packageManager).setShouldShowRequestPermissionRationale(fine[0], false)
        activity.onRequestPermissionsResult(1007, fine, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(activity.getString(R.string.enable_permission), permissionButton().text.toString())
        permissionButton().performClick()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).nextStartedActivity.action)
    }
}
