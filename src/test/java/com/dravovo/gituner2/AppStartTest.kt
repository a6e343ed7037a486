/*
 * Starts whichever activity the manifest lists as the launcher, using the launch intent the
 * package manager resolves. It checks that the terms WebView loads the bundled tos.html asset with
 * JavaScript on and with an AdsPolicyBridge exposed to the page as "Android".
 */
package com.dravovo.gituner2

import android.app.Activity
import android.webkit.WebView
import app.tuner.AdsPolicyBridge
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Starts the app the way the launcher does: the manifest's MAIN/LAUNCHER activity, first start.
 */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun launcherIntentShowsTheTerms() {
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(intent.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(launcher, intent).setup().get()

        val webView = activity.findViewById<WebView>(R.id.textView2)
        assertEquals("file:///android_asset/tos.html", shadowOf(webView).lastLoadedUrl)
        assertTrue(webView.settings.javaScriptEnabled)
        assertTrue(shadowOf(webView).getJavascriptInterface("Android") is AdsPolicyBridge)
    }
}
