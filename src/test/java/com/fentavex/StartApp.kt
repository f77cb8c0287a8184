/*
 * Drives the app from a launcher intent through every screen it reaches, printing each screen's
 * activity class, fragments and texts, and saving a PNG of it. A local backend is started first
 * and is stopped once AppHost.next gives null, which ends the walk. The screens are numbered in
 * the order they were reached, starting at 1 for the splash.
 */
package com.fentavex

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import com.fentavex.presentation.register.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File
import java.io.FileOutputStream

/**
 * The start command (README): runs the app as Android would, from the launcher, past the splash
 * timer, and prints every screen it reaches, saving a PNG of each under target/screens/.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {

    @Test
    fun start() {
        val backend = AppHost.backend()
        AppHost.prepare()
        var screen: Activity? = AppHost.start(SplashActivity::class.java,
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).get()
        var number = 1
        while (screen != null) {
            // The splash gets 2800 and every other screen gets 500. This lets the splash's timer
            // fire before the screen is drawn and the next one is asked for.
            AppHost.idle(if (screen is SplashActivity) 2800 else 500)
            show(screen, number++)
            screen = AppHost.next(screen)
        }
        backend.stop()
    }

    private fun show(activity: Activity, number: Int) {
        val root = activity.window.decorView
        println("== Screen $number: ${activity.javaClass.simpleName} ${AppHost.fragments(activity)}")
        AppHost.texts(root).forEach { println("   $it") }
        // createBitmap rejects a width or height of 0, which a root that has not been laid out
        // would give. Each side is therefore at least 1, so a 0x0 root gives a blank 1x1 image.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // Each file is named by screen number and then class, as in 1-SplashActivity.png. A class
        // reached twice therefore gets two files rather than one overwritten.
        val file = File("target/screens/$number-${activity.javaClass.simpleName}.png")
        file.parentFile.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("   saved ${file.path}")
    }
}
