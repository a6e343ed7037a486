package com.dravovo.gituner2

import android.webkit.WebView
import android.widget.Button
import app.tuner.AdsPolicyBridge
import app.tuner.AppState
import com.dravovo.gituner.MainActivity3
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class TermsFlowTest {
    private val dataDir get() = RuntimeEnvironment.getApplication().applicationInfo.dataDir

    @Before
    fun setUp() = TestApp.reset()

    private fun button(activity: MainActivity): Button =
        (activity.findViewById<WebView>(R.id.textView2).parent as android.view.ViewGroup).getChildAt(1) as Button

    @Test
    fun termsThenPrivacyThenSettingsAndAgreedStartSkipsTerms() {
        val first = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val webView = first.findViewById<WebView>(R.id.textView2)
        button(first).performClick()
        assertEquals("file:///android_asset/tos2.html", shadowOf(webView).lastLoadedUrl)
        assertFalse(first.isFinishing)

        button(first).performClick()
        assertTrue(File(dataDir, "agreed_5.txt").exists())
        assertTrue(MainActivity.agreed)
        assertEquals(MainActivity2::class.java.name, shadowOf(first).nextStartedActivity.component!!.className)
        assertTrue(first.isFinishing)

        // A new process: the file alone takes the app past the terms.
        MainActivity.agreed = false
        File(dataDir, "lyb_online_statistics_nonpia").createNewFile()
        val second = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(MainActivity.agreed)
        assertFalse(MainActivity.adsDataCollected)
        assertTrue(MainActivity.statisticsExists)
        assertEquals(MainActivity2::class.java.name, shadowOf(second).nextStartedActivity.component!!.className)
        assertTrue(second.isFinishing)
    }

    @Test
    fun privacySettingsButtonReopensPrivacyPageAndOneTapGoesOn() {
        File(dataDir, "agreed_5.txt").createNewFile()
        val settings = TestApp.startSettings()
        val root = AppState.rootLayout!!
        val privacy = (0 until root.childCount).map { root.getChildAt(it) }
            .first { it is Button && it.text == "Privacy Settings" }
        privacy.performClick()
        assertTrue(MainActivity.proceeded)
        assertTrue(settings.isFinishing)
        val intent = shadowOf(settings).nextStartedActivity
        assertEquals(MainActivity::class.java.name, intent.component!!.className)

        val terms = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        assertEquals("file:///android_asset/tos2.html", shadowOf(terms.findViewById<WebView>(R.id.textView2)).lastLoadedUrl)
        assertFalse(terms.isFinishing)
        button(terms).performClick()
        assertEquals(MainActivity2::class.java.name, shadowOf(terms).nextStartedActivity.component!!.className)
    }

    @Test
    fun bridgeSettersCreateAndDeleteTheirFilesAndReportOnceAgreed() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val bridge = AdsPolicyBridge()
        val ads = File(MainActivity.adsDataPath)
        val stats = File(MainActivity.statisticsPath)

        bridge.set_ads_data_collection(true)
        bridge.set_ads_data_collection(true)
        assertTrue(ads.exists())
        assertEquals(1, ads.parentFile!!.listFiles()!!.count { it.name == ads.name })
        bridge.set_ads_data_collection(false)
        assertFalse(ads.exists())
        assertFalse(MainActivity.adsDataCollected)

        bridge.set_lyb_online_statistics_nonpia(true)
        assertTrue(stats.exists())
        assertTrue(MainActivity.statisticsExists)
        bridge.set_lyb_online_statistics_nonpia(false)
        assertFalse(stats.exists())
        assertEquals("ads:true|apponlinenopia:true", bridge.get_current_config())
        MainActivity.agreed = true
        assertEquals("ads:false|apponlinenopia:false", bridge.get_current_config())
    }

    @Test
    fun mainActivity3ShowsItsLayout() {
        val activity = Robolectric.buildActivity(MainActivity3::class.java).setup().get()
        val content = activity.findViewById<android.view.ViewGroup>(android.R.id.content)
        assertEquals(1, content.childCount)
        assertEquals(0, (content.getChildAt(0) as android.view.ViewGroup).childCount)
    }

    @Test
    fun backOnSettingsClosesTheWholeTask() {
        val settings = TestApp.startSettings()
        settings.onBackPressed()
        assertTrue(settings.isFinishing)
    }
}
