/*
 * Checks three things. First, values in EncryptedPrefs and the user values held by AppUpdater
 * outlast AppHost.newProcess. Second, every API call carries the app's headers, as seen by the
 * local backend's recorded requests. Third, EngagementTracker sends the event attributes and
 * shared fields to CleverTap and UserExperior. setUp prepares the host before each test; the
 * header test starts its own backend and stops it in finally.
 */
package com.fentavex

import app.analytics.EngagementTracker
import app.network.ApiClient
import app.util.AppConfig
import app.util.AppUpdater
import app.util.EncryptedPrefs
import app.util.getCommonHeaders
import com.fentavex.host.BackendServer
import com.userexperior.UserExperior
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Secure storage, request headers, analytics. */
@RunWith(RobolectricTestRunner::class)
class StorageAnalyticsTest {
    /**
     * The getter is evaluated on every use, so it always gives the application AppHost holds at
     * that moment, including after newProcess.
     */
    private val app get() = AppHost.app

    @Before
    fun setUp() = AppHost.prepare()

    @Test
    fun storedValuesAndTheUserObjectSurviveANewProcess() {
        val prefs = EncryptedPrefs.obtain(app)!!
        prefs.putString("name", "value")
        prefs.putBoolean("flag", true)
        prefs.putLong("count", 42L)
        AppUpdater.instance!!.putUserValue(app, "auth_token", "token-1")

        // The store is obtained again after the new process, so the values below must come back
        // from storage.
        AppHost.newProcess()
        val again = EncryptedPrefs.obtain(app)!!
        assertEquals("value", again.getString("name"))
        assertTrue(again.getBoolean("flag"))
        assertEquals(42L, again.getLong("count"))
        assertEquals("token-1", AppUpdater.instance!!.getUserString(app, "auth_token"))
        assertTrue(AppUpdater.instance!!.isLoggedIn(app))

        again.remove("name")
        // Removed or missing keys give defaults rather than null: an empty string, false and 0.
        // Only getUserObject gives null for an absent key.
        assertEquals("", again.getString("name"))
        assertFalse(again.getBoolean("missing"))
        assertEquals(0L, again.getLong("missing"))
        assertNull(again.getUserObject("missing"))
        // A stored string that is not a valid user object must make getUserObject throw
        // IllegalStateException. A missing key, by contrast, gives null.
        again.putString("broken", "bm90IGVuY3J5cHRlZA==")
        try {
            again.getUserObject("broken")
            fail("a corrupt user object must not read")
        } catch (expected: IllegalStateException) {
        }
    }

    @Test
    fun everyRequestCarriesTheAppHeaders() {
        val backend = AppHost.backend()
        try {
            AppConfig.state = "Karnataka"
            AppConfig.city = "Mysuru"
            EncryptedPrefs.obtain(app)!!.putString("fcm_token", "fcm-1")
            val updater = AppUpdater.instance!!
            updater.putUserValue(app, "access_token", "access-1")
            updater.putUserValue(app, "auth_token", "auth-1")
            updater.putUserValue(app, "refresh_token", "refresh-1")
            // One real call goes through the app's API interface. The backend records it, so the
            // last recorded request holds the headers the app sent.
            ApiClient.getInstance().createApiInterface(app)!!.executeGetDeviceInfo().execute()
            val headers = backend.requests.last().headers
            assertEquals("Android", headers["OS-Name"])
            assertEquals(android.os.Build.MODEL, headers["Model"])
            assertEquals("Karnataka", headers["State"])
            assertEquals("Mysuru", headers["City"])
            assertEquals("1", headers["App-Version-Code"])
            assertEquals("fcm-1", headers["FCM-Token"])
            assertEquals(app.fetchProdApiKey(), headers["api_key"])
            // X-Auth-Token is sent twice, access token first and auth token second. The backend's
            // token lookup accepts whichever of the two it knows.
            assertEquals(listOf("access-1", "auth-1"), headers.values("X-Auth-Token"))
            assertEquals("refresh-1", headers["REFRESH_TOKEN"])
            assertTrue(headers["X-YARI-BUILD-CODE"]!!.isNotEmpty())

            val common = getCommonHeaders(app)
            // OkHttp adds these four headers itself, so they are left out before comparing the
            // sent header names with getCommonHeaders.
            val okHttpOwn = setOf("Host", "Connection", "Accept-Encoding", "User-Agent")
            assertEquals(headers.names().filter { it !in okHttpOwn }.toSet(), common.keys)
            // getCommonHeaders is keyed by name, so it holds a single X-Auth-Token: the auth
            // token, not the access token sent first.
            assertEquals("auth-1", common["X-Auth-Token"])
        } finally {
            backend.stop()
        }
    }

    @Test
    fun trackersGetTheAttributesAndTheSharedFields() {
        AppUpdater.instance!!.putUserValue(app, "mobile_number", "9000000010")
        EngagementTracker.trackAllEvents(app, "opened", mapOf("screen" to "home"), "facebook")
        // Events are read back under a ct_ prefix for CleverTap and a ue_ prefix for UserExperior,
        // so "opened" shows up as ct_opened and ue_opened.
        val ct = AppHost.cleverTapEvent("ct_opened")!!
        assertEquals("home", ct["screen"])
        // The stored number 9000000010 is sent as Phone with +91 in front, so it reads
        // +919000000010.
        assertEquals("+919000000010", ct["Phone"])
        assertEquals("facebook", ct["media_source"])
        assertTrue(ct.has("yr_device_details") && ct.has("NotificationChannelEnabled"))
        val ue = UserExperior.events["ue_opened"]!!
        assertEquals("home", ue["screen"])
        assertEquals("+919000000010", ue["Phone"])

        // registerUser sets the CleverTap profile. Identity gets the same +91 form as Phone, and
        // Country reads India.
        EngagementTracker.registerUser(app, "9000000010", null, "")
        assertEquals("+919000000010", AppHost.cleverTapProfile("Identity"))
        assertEquals("India", AppHost.cleverTapProfile("Country"))
        // The last argument becomes media_source in the UserExperior user properties, just as
        // "facebook" did for the event above.
        EngagementTracker.trackUserExperiorProperties(app, "9000000010", mapOf("Name" to "Asha"), "google")
        assertEquals("+919000000010", UserExperior.userIdentifier)
        assertEquals("Asha", UserExperior.userProperties["Name"])
        assertEquals("google", UserExperior.userProperties["media_source"])
    }
}
