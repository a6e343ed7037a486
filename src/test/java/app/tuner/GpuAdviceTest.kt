/*
 * Checks the advice text that GpuInfoUpdater writes into AppState.gpuText from the renderer
 * string, total RAM and SDK level. It also checks the status line filled from the version server
 * and the modules button's confirm dialog. ShadowGLES20 supplies the GL strings and a shadowed
 * ActivityManager supplies the memory. AppState fields are set directly before each run, and
 * TestApp.reset runs before every test because AppState is shared between tests.
 */
package app.tuner

import android.app.ActivityManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.dravovo.gituner2.MainActivity2
import com.dravovo.gituner2.TestApp
import com.unity3d.services.banners.BannerView
import com.unity3d.services.banners.UnityBannerSize
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog
import versionserver.VersionServer
import java.io.File
import java.lang.reflect.Proxy
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowGLES20::class])
class GpuAdviceTest {
    private val tooOld = "Your GPU is too old. Do not enable Vulkan."
    private val oldDriver = "Your GPU driver is too old. Do not enable Vulkan."
    private val smallRam = "Your ram is too small for Vulkan"
    private val android11 = "You are running Android 11+."

    @Before
    fun setUp() = TestApp.reset()

    private fun setRam(activity: MainActivity2, bytes: Long) {
        val am = activity.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // The advice depends on the device's total memory, so this sets totalMem on the activity's
        // ActivityManager shadow.
        shadowOf(am).setMemoryInfo(ActivityManager.MemoryInfo().apply { totalMem = bytes })
    }

    /** Runs GpuInfoUpdater again on fresh views of the started screen and returns its advice. */
    private fun advice(activity: MainActivity2, renderer: String, ram: Long = 8_000_000_000, sdkInt: Int = 35): String {
        AppState.gpuRenderer = renderer
        AppState.sdkInt = sdkInt
        setRam(activity, ram)
        // Fresh views on each call: GpuInfoUpdater attaches the buttons and banner to the root
        // layout, and a view that already has a parent cannot be added again.
        AppState.gpuText = TextView(activity)
        AppState.rootLayout = LinearLayout(activity)
        AppState.saveButton = Button(activity)
        AppState.removeButton = Button(activity)
        AppState.bannerView = BannerView(activity, "banner", UnityBannerSize(320, 50))
        GpuInfoUpdater(activity).run()
        return AppState.gpuText!!.text.toString()
    }

    @Test
    fun detectedGpuGetsItsAdviceAfterStart() {
        ShadowGLES20.renderer = "Adreno (TM) 430"
        ShadowGLES20.version = "OpenGL ES 3.1 V@140.0"
        val controller = org.robolectric.Robolectric.buildActivity(MainActivity2::class.java).setup()
        setRam(controller.get(), 3_000_000_000)
        // A proxy GL10 answers every call with null; the renderer takes its strings from the
        // GLES20 shadow instead.
        val gl = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(GL10::class.java)) { _, _, _ -> null } as GL10
        // onSurfaceCreated runs on its own thread, as a GL thread would, and join waits so
        // gpuRenderer is set before the assertion.
        val glThread = Thread { AppState.renderer!!.onSurfaceCreated(gl, object : EGLConfig() {}) }
        glThread.start()
        glThread.join()
        // The stored string is the renderer and the version joined by one space.
        assertEquals("Adreno (TM) 430 OpenGL ES 3.1 V@140.0", AppState.gpuRenderer)
        // The log line comes from a task that runs later, so the test idles until it appears.
        TestApp.idleUntil { ShadowLog.getLogsForTag("GPU").any { it.msg == "Detected GPU: Adreno (TM) 430 OpenGL ES 3.1 V@140.0" } }

        // Waiting for the save button to be attached gives GpuInfoUpdater time to run before its
        // text is read.
        TestApp.idleUntil { AppState.saveButton.parent != null }
        val text = AppState.gpuText!!.text.toString()
        // At SDK 35 with 3 GB of RAM every warning applies: the driver upgrade, too old a GPU,
        // small RAM and the Android 11 note.
        assertTrue(text.startsWith("\nYour GPU is Adreno (TM) 430 OpenGL ES 3.1 V@140.0.\n"))
        assertTrue(text.contains("Recommended to upgrade your driver to V@0615+."))
        assertTrue(text.contains(tooOld))
        assertTrue(text.contains(smallRam))
        assertTrue(text.contains(android11))
    }

    @Test
    fun adviceRules() {
        val activity = TestApp.startSettings()
        val adreno6 = advice(activity, "Adreno (TM) 650 OpenGL ES 3.2 V@0502.0")
        // The first case has an old driver but not an old GPU, and 8 GB clears the RAM warning.
        assertTrue(adreno6.contains(oldDriver))
        assertFalse(adreno6.contains(tooOld))
        assertFalse(adreno6.contains(smallRam))

        // 3_999_999_999 bytes is one byte below the 4_000_000_000 that the last check shows
        // passing, so the RAM limit sits exactly at 4_000_000_000.
        val mali = advice(activity, "Mali-G72 OpenGL ES 3.1 v1.r20p0", ram = 3_999_999_999, sdkInt = 29)
        assertTrue(mali.contains("We don't know how Vulkan runs on Mali phones."))
        assertTrue(mali.contains("Your GPU is too old. If Vulkan crashes"))
        assertTrue(mali.contains(smallRam))
        // SDK 29 gets no Android 11 note, while SDK 30 in the next case does, so the note starts
        // at level 30.
        assertFalse(mali.contains(android11))
        assertFalse(mali.contains("V@0615+"))

        val powerVr = advice(activity, "PowerVR Rogue GE8320 OpenGL ES 3.2 build 1.13", sdkInt = 30)
        assertTrue(powerVr.contains("some PowerVR phones tends to crash"))
        assertFalse(powerVr.contains("Your GPU is too old"))
        assertTrue(powerVr.contains(android11))
        assertFalse(advice(activity, "Mali-G72 OpenGL ES 3.2", ram = 4_000_000_000).contains(smallRam))
    }

    @Test
    fun versionTextFromTheServerShowsInTheStatusLine() {
        val file = File.createTempFile("version", ".txt").apply { writeText("v2.5 available") }
        // Port 0 lets the system pick a free port, which is then read back from the server's
        // address.
        val server = VersionServer.start(0, file.toPath())
        try {
            AppState.versionUrl = "http://127.0.0.1:" + server.address.port + "/gituner/version"
            TestApp.startSettings()
            // statusMessage holds the served text as is; the status TextView shows it after one
            // leading space.
            TestApp.idleUntil { AppState.statusMessage == "v2.5 available" }
            assertEquals(" v2.5 available", AppState.statusText!!.text.toString())
        } finally {
            // Stopping in finally means a failing assertion still shuts the server down.
            server.stop(0)
        }
    }

    @Test
    fun unreachableVersionServerLeavesTheStatusOffline() {
        TestApp.startSettings()
        // The failed fetch logs under "doAsync"; waiting for that entry lets the fetch finish
        // before the status is read.
        TestApp.idleUntil { ShadowLog.getLogsForTag("doAsync").isNotEmpty() }
        assertEquals("You are offline.", AppState.statusMessage)
        // Unlike a served version, the offline text has no leading space.
        assertEquals("You are offline.", AppState.statusText!!.text.toString())
    }

    @Test
    fun magiskModulesOpensThePageOnlyOnYes() {
        val activity = TestApp.startSettings()
        val root = AppState.rootLayout!!
        val magisk = (0 until root.childCount).map { root.getChildAt(it) }.first { it is Button && it.text == "Magisk Modules" }

        magisk.performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        TestApp.idleUntil { !ShadowAlertDialog.getLatestAlertDialog().isShowing }
        assertNull(shadowOf(activity).nextStartedActivity)

        magisk.performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestApp.idleUntil { !ShadowAlertDialog.getLatestAlertDialog().isShowing }
        // Choosing Yes starts a VIEW intent for the modules page; the earlier No started nothing.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://pages.example/magiskgenshin.html", intent.dataString)
    }
}
