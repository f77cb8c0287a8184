package com.fentavex

import android.content.Intent
import com.fentavex.presentation.register.OnBoardingActivity
import com.fentavex.presentation.register.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun storeInstallReachesNumberEntryPastTheSplash() {
        AppHost.prepare()
        val splash = AppHost.start(SplashActivity::class.java, Intent(Intent.ACTION_MAIN)).get()
        AppHost.idle(2800)
        val next = AppHost.next(splash)!!
        assertTrue(next is OnBoardingActivity)
        assertTrue(AppHost.fragments(next).contains("EnterNumberFragment"))
    }

    @Test
    fun sideloadedInstallIsRefused() {
        AppHost.prepare(installer = null)
        val splash = AppHost.start(SplashActivity::class.java, Intent(Intent.ACTION_MAIN)).get()
        AppHost.idle(2800)
        assertEquals("Please install from Google Play", ShadowToast.getTextOfLatestToast())
        assertNull(AppHost.next(splash))
    }
}
