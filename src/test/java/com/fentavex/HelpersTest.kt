/*
 * Checks small helpers directly, without a backend: the bounded and list object pools, the log
 * level filter, camera and gallery intents with an upright image copy, the font taken by
 * CustomTextView, and the timed bottom message. Each test builds what it needs after
 * AppHost.prepare. The logger test changes a global level and sets it back to DEBUG at the end, so
 * later tests see the same setting.
 */
package com.fentavex

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore
import android.view.LayoutInflater
import android.widget.TextView
import androidx.exifinterface.media.ExifInterface
import app.catalogue.AppDialogs
import app.catalogue.BottomPopupDialog
import app.pool.FactoryPools
import app.pool.StateVerifier
import app.util.ImageHelper
import app.zenvalix.PtLogger
import app.zenvalix.TemplateConfig
import com.fentavex.common.ui.CustomTextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/** The helpers other code may call. */
@RunWith(RobolectricTestRunner::class)
class HelpersTest {
    private val app get() = AppHost.app

    @Before
    fun setUp() = AppHost.prepare()

    /**
     * Smallest poolable: a pool can mark it recycled through its StateVerifier, after which
     * throwIfRecycled throws IllegalStateException.
     */
    class Item : FactoryPools.Poolable {
        private val verifier = StateVerifier.create()
        override fun getVerifier() = verifier
    }

    @Test
    fun poolsMarkRecycledObjectsAndKeepTheirBounds() {
        // Worked example with a capacity of 1: releasing the first item fills the pool, so a
        // second release returns false, and the next acquire hands back the same instance, usable
        // again.
        val pool = FactoryPools.createBoundedPool(1) { Item() }
        val first = pool.acquire()!!
        first.verifier.throwIfRecycled()
        assertTrue(pool.release(first))
        try {
            first.verifier.throwIfRecycled()
            fail("a released object must not be used")
        } catch (expected: IllegalStateException) {
        }
        assertFalse(pool.release(Item()))
        val again = pool.acquire()!!
        assertSame(first, again)
        again.verifier.throwIfRecycled()

        val lists = FactoryPools.createDefaultListPool<String>()
        val list = lists.acquire()!!
        list.add("x")
        lists.release(list)
        // A list acquired after releasing one that held "x" comes back empty.
        assertTrue(lists.acquire()!!.isEmpty())
    }

    @Test
    fun loggerWritesAtOrAboveItsLevel() {
        TemplateConfig.logLevel = TemplateConfig.LogLevel.DEBUG
        // At DEBUG the verbose line is dropped, and only the debug line reaches the "PTLog" tag.
        PtLogger.verbose("quiet")
        PtLogger.debug("heard")
        assertEquals(listOf("heard"), ShadowLog.getLogsForTag("PTLog").map { it.msg })
        TemplateConfig.logLevel = TemplateConfig.LogLevel.VERBOSE
        PtLogger.verbose("now heard")
        assertEquals("now heard", ShadowLog.getLogsForTag("PTLog").last().msg)
        TemplateConfig.logLevel = TemplateConfig.LogLevel.DEBUG
    }

    @Test
    fun imageIntentsAndTheUprightCopy() {
        val helper = ImageHelper()
        // A camera resolver is registered first so createCameraIntent has an activity to target;
        // its output URI is expected under the authority asserted below.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "org.camera"; name = "Camera" } })
        val camera = helper.createCameraIntent(app)
        val output = camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        assertEquals("com.fentavex.provider", output.authority)
        val gallery = helper.createGalleryIntent(app)
        assertEquals(Intent.ACTION_CHOOSER, gallery.action)
        val pick = gallery.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_PICK, pick.action)
        assertEquals("image/*", pick.type)

        val photo = File(app.cacheDir, "sideways.jpg")
        FileOutputStream(photo).use { Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // A 40×20 JPEG tagged with EXIF rotate-90 must come back 20×40, so saveImageFromUri
        // applies the orientation to the copy.
        ExifInterface(photo.absolutePath).apply { setAttribute(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_ROTATE_90.toString()); saveAttributes() }
        val copy = BitmapFactory.decodeFile(helper.saveImageFromUri(app, Uri.fromFile(photo), "upright")!!)
        assertEquals(20, copy.width)
        assertEquals(40, copy.height)
    }

    @Test
    fun customTextViewTakesItsFont() {
        val view = LayoutInflater.from(app).inflate(R.layout.custom_dialog, null)
        val bold = view.findViewById<CustomTextView>(R.id.title)!!
        val plain = view.findViewById<CustomTextView>(R.id.message)!!
        // The title view in custom_dialog gets a typeface other than a plain TextView's, while the
        // message keeps the default.
        assertNotEquals(TextView(app).typeface, bold.typeface)
        assertEquals(TextView(app).typeface, plain.typeface)
    }

    @Test
    fun bottomMessageClosesAfterFiveSeconds() {
        val activity = AppHost.onboarding()
        var timedOut = false
        AppDialogs.showBottomMessageWithCallback(activity, "Saved", BottomPopupDialog.TimeoutListener { timedOut = true })
        AppHost.idle()
        assertEquals("Saved", AppHost.bottomMessage(activity))
        // Four seconds pass without the timeout firing, and two more fire it and remove the
        // message, so the close falls between four and six seconds.
        shadowOf(activity.mainLooper).idleFor(Duration.ofSeconds(4))
        assertFalse(timedOut)
        shadowOf(activity.mainLooper).idleFor(Duration.ofSeconds(2))
        assertTrue(timedOut)
        assertNull(AppHost.bottomMessage(activity))
    }
}
