package com.dravovo.gituner2

import android.app.AlertDialog
import android.os.Environment
import android.os.Looper
import app.tuner.AppState
import app.tuner.BaseConfigFile
import app.tuner.DeviceConfig
import com.google.gson.Gson
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File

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
        idleUntil { AppState.saveButton.parent != null && activity.findViewById<android.view.View>(501) != null }
        return activity
    }

    /** The game's config on the legacy (below API 30) path. */
    fun legacyConfig(): File =
        File(Environment.getExternalStorageDirectory(), "Android/data/com.miHoYo.GenshinImpact/files/hardware_model_config.json")

    fun writeConfig(file: File, vararg configs: DeviceConfig) {
        file.parentFile!!.mkdirs()
        file.writeText(Gson().toJson(BaseConfigFile(configs.toList())))
    }

    fun readConfig(file: File): List<DeviceConfig> = Gson().fromJson(file.readText(), BaseConfigFile::class.java).configs

    /** The message of the newest android.app.AlertDialog, or null when none has shown. */
    fun dialogMessage(): String? =
        ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it as AlertDialog).message?.toString() }
}
