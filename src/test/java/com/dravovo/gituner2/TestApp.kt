package com.dravovo.gituner2

import android.os.Looper
import app.tuner.AppState
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * Shared test steps: the app keeps its state in process-wide objects, and MainActivity2 works
 * through timer threads that post to the main looper.
 */
object TestApp {
    fun reset() {
        AppState.adsReady = false
        AppState.noAds = false
        AppState.selectedFolder = null
        AppState.folderName = ""
        AppState.statusMessage = "You are offline."
        // Nothing outside this machine: a closed port on loopback unless a test starts the stub.
        AppState.versionUrl = "http://127.0.0.1:1/gituner/version"
        MainActivity2.sdkOverride = 0
        MainActivity.agreed = false
        MainActivity.proceeded = false
        MainActivity.adsDataCollected = true
        MainActivity.statisticsExists = false
    }

    /** Runs the main looper until the condition holds, for at most timeoutMs of real time. */
    fun idleUntil(timeoutMs: Long = 8000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(50)
        }
    }

    /** Starts the settings screen and waits until its delayed steps have built the whole screen. */
    fun startSettings(): MainActivity2 {
        val activity = Robolectric.buildActivity(MainActivity2::class.java).setup().get()
        idleUntil { AppState.magiskButton.parent != null && activity.findViewById<android.view.View>(501) != null }
        return activity
    }
}
