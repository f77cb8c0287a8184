/*
 * Checks where the splash leads under different installs. A store install reaches number entry,
 * and a sideloaded or test-keys build is refused with a toast. A logged-in user goes to the
 * permission fragment, or to the home web page once location is granted. It also checks how a
 * geocoded fix becomes AppConfig.state and AppConfig.city, and that the first start sets the
 * returning-user flag. AppHost.prepare runs before every splash start, and again between the two
 * cases of one test.
 */
package com.fentavex

import android.Manifest
import android.content.Intent
import android.location.Address
import android.location.Location
import app.login.PermissionFragment
import app.util.AppConfig
import app.util.AppUpdater
import app.util.EncryptedPrefs
import com.fentavex.common.ui.WebViewActivity
import com.fentavex.presentation.register.OnBoardingActivity
import com.fentavex.presentation.register.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowToast
import java.util.Locale

/** The start as the manifest says, the refusals and the routes past the splash. */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    /**
     * The splash is started with a bare MAIN intent, without the launcher category that StartApp
     * adds.
     */
    private fun splash() = AppHost.start(SplashActivity::class.java, Intent(Intent.ACTION_MAIN)).get()

    @Test
    fun storeInstallReachesNumberEntryPastTheSplash() {
        AppHost.prepare()
        val splash = splash()
        // The idle of 2800 lets the splash's timer fire, and AppHost.next then gives the activity
        // it started.
        AppHost.idle(2800)
        val next = AppHost.next(splash)!!
        assertTrue(next is OnBoardingActivity)
        assertTrue(AppHost.fragments(next).contains("EnterNumberFragment"))
    }

    @Test
    fun sideloadedAndRootedStartsAreRefused() {
        // A null installer gives the sideloaded case. The refusal shows as the toast text, a
        // finishing splash and no next activity.
        AppHost.prepare(installer = null)
        var splash = splash()
        AppHost.idle(2800)
        assertEquals("Please install from Google Play", ShadowToast.getTextOfLatestToast())
        assertTrue(splash.isFinishing)
        assertNull(AppHost.next(splash))

        // Prepared again with the default installer, so in the second case only the test-keys
        // build tag differs.
        AppHost.prepare()
        ShadowBuild.setTags("test-keys")
        splash = splash()
        AppHost.idle(2800)
        assertEquals("Bazaro App is not allowed to install on rooted device.", ShadowToast.getTextOfLatestToast())
        assertNull(AppHost.next(splash))
    }

    @Test
    fun loggedInUserGoesHomeOrToThePermissionScreen() {
        AppHost.prepare()
        // Being logged in comes from the stored auth token. Without the location permission,
        // onboarding opens on PermissionFragment.
        AppUpdater.instance!!.putUserValue(AppHost.app, "auth_token", "token")
        var splash = splash()
        AppHost.idle(2800)
        val onboarding = AppHost.next(splash)!!
        assertTrue(AppHost.fragment(onboarding, PermissionFragment::class.java) != null)

        // With fine location granted, the splash launches WebViewActivity with the home_url string
        // as WEB_URL. That intent is read from the shadow rather than through AppHost.next.
        shadowOf(AppHost.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        splash = splash()
        AppHost.idle(2800)
        val intent = shadowOf(splash).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, intent.component!!.className)
        assertEquals(AppHost.app.getString(R.string.home_url), intent.getStringExtra("WEB_URL"))
    }

    @Test
    @Config(shadows = [FixedGeocoder::class])
    fun locationFixKeepsOnlyNamesMatchingTheRule() {
        AppHost.prepare()
        val splash = splash()
        // The state Karnataka is kept, but the district "bengaluru 2" is dropped, so the city is
        // stored as an empty string.
        FixedGeocoder.addresses = listOf(Address(Locale("en", "IN")).apply { adminArea = "Karnataka"; subAdminArea = "bengaluru 2" })
        splash.saveLocationDetails(Location("gps"))
        assertEquals("Karnataka", AppConfig.state)
        assertEquals("", AppConfig.city)
        // A fix without a state or without a district keeps the other name.
        FixedGeocoder.addresses = listOf(Address(Locale("en", "IN")).apply { subAdminArea = "Bengaluru Urban" })
        splash.saveLocationDetails(Location("gps"))
        assertEquals("" to "Bengaluru Urban", AppConfig.state to AppConfig.city)
        // PermissionFragment's saveLocationAddress writes the same two fields as the splash's
        // saveLocationDetails. So a fix that has only a state gives Karnataka and an empty city
        // there too.
        val permission = AppHost.fragment(AppHost.onboarding("permission_fragment"), PermissionFragment::class.java)!!
        FixedGeocoder.addresses = listOf(Address(Locale("en", "IN")).apply { adminArea = "Karnataka" })
        permission.saveLocationAddress(Location("gps"))
        assertEquals("Karnataka" to "", AppConfig.state to AppConfig.city)
    }

    @Test
    fun firstLaunchIsMarkedOnce() {
        AppHost.prepare()
        // The flag reads false before any start and true as soon as the splash is created, with no
        // idle in between.
        assertFalse(EncryptedPrefs.obtain(AppHost.app)!!.getBoolean("is_returning_user"))
        splash()
        assertTrue(EncryptedPrefs.obtain(AppHost.app)!!.getBoolean("is_returning_user"))
    }
}
