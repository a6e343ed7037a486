/*
 * Runs MainActivity2 under Robolectric and checks the settings screen as built, along with its
 * boxes and dialogs. It also covers the legacy file path used below Android 11, forcing the scoped
 * storage path, and the ads consent and load callbacks. SDK_INT is changed by reflection for the
 * legacy cases and put back after each test. TestApp.reset runs before each test because AppState
 * is shared.
 */
package com.dravovo.gituner2

import android.Manifest
import android.content.Context
import android.opengl.GLSurfaceView
import android.os.Build
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ScrollView
import app.tuner.AppState
import app.tuner.DeviceConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.util.ReflectionHelpers
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SettingsScreenTest {
    /**
     * This is the host machine's core count; the checks expect one enable box and one big box per
     * core, numbered from 1100 and from 400.
     */
    private val cpuNum = Runtime.getRuntime().availableProcessors()
    private val realSdk = Build.VERSION.SDK_INT

    @Before
    fun setUp() = TestApp.reset()

    @After
    fun restoreSdk() = ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", realSdk)

    /** A device below Android 11, the way MainActivity2 reads the level. */
    private fun legacyDevice() = ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 29)

    /**
     * The data-directory copy is named after the current status message, so it is found through
     * AppState.statusMessage.
     */
    private fun copyOf(activity: MainActivity2) = File(activity.applicationInfo.dataDir, "hardware_model_config.json_" + AppState.statusMessage)

    /** Sets each core's enable box and big box, then types the device name. */
    private fun setCores(activity: MainActivity2, name: String, enabled: (Int) -> Boolean, big: (Int) -> Boolean) {
        for (i in 0 until cpuNum) {
            activity.findViewById<CheckBox>(1100 + i).isChecked = enabled(i)
            activity.findViewById<CheckBox>(400 + i).isChecked = big(i)
        }
        activity.findViewById<EditText>(501).setText(name)
    }

    /**
     * Sets bit i for each core index i; for example, cores 1 and 3 give 2 + 8 = 10.
     */
    private fun mask(cores: List<Int>) = cores.sumOf { 1 shl it }

    @Test
    fun onCreateBuildsTheScreenGlViewFirstThenContentThenButtons() {
        val activity = Robolectric.buildActivity(MainActivity2::class.java).setup().get()
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        // Straight after setup the GL view sits first; later the ScrollView takes first place.
        assertTrue(content.getChildAt(0) is GLSurfaceView)

        TestApp.idleUntil { content.getChildAt(0) is ScrollView }
        assertEquals("You are offline.", AppState.statusText!!.text.toString())
        assertEquals(Build.MANUFACTURER + " " + Build.MODEL, activity.findViewById<EditText>(501).text.toString())
        // With 8 cores the first big core is 4 and with 6 it is 3. With exactly 5 it is 4, so only
        // the last core is big.
        val firstBig = if (cpuNum == 5) 4 else (cpuNum + 1) / 2
        for (i in 0 until cpuNum) {
            val big = activity.findViewById<CheckBox>(400 + i)
            assertEquals(i >= firstBig, big.isChecked)
            assertEquals(if (i >= firstBig) "$i is Big Core" else "$i is Little Core", big.text.toString())
            assertTrue(activity.findViewById<CheckBox>(1100 + i).isChecked)
        }
        assertFalse(activity.findViewById<CheckBox>(601).isChecked)
        val box602 = activity.findViewById<CheckBox>(602)
        assertEquals("Save config on the selected folder", box602.text.toString())
        // At the default SDK level box 602 starts checked; after the forced restart below it
        // starts unchecked.
        assertTrue(box602.isChecked)
        // The placeholder stays until GPU detection fills in the advice.
        assertEquals("Checking your Phone Specs, Please wait...", AppState.gpuText!!.text.toString())

        TestApp.idleUntil { AppState.saveButton.parent != null }
        val labels = (0 until AppState.rootLayout!!.childCount).map { (AppState.rootLayout!!.getChildAt(it) as? android.widget.TextView)?.text?.toString() }
        assertTrue(labels.containsAll(listOf("Save Settings", "Remove Settings", "Magisk Modules", "Privacy Settings")))
        assertTrue(AppState.bannerView.parent != null)
        assertEquals("Ad", AppState.bannerView.text.toString())
    }

    @Test
    fun bigCoreBoxRelabelsAndVulkanAsksOnlyWhenChecked() {
        val activity = TestApp.startSettings()
        val box = activity.findViewById<CheckBox>(400)
        val wasBig = box.isChecked
        box.performClick()
        // A click flips the box and swaps its label between Big and Little.
        assertEquals(if (wasBig) "0 is Little Core" else "0 is Big Core", box.text.toString())

        val vulkan = activity.findViewById<CheckBox>(601)
        vulkan.performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog.isShowing)
        // Checking Vulkan shows a dialog that cannot be cancelled, so only its buttons close it.
        assertFalse(shadowOf(dialog).isCancelable)
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        TestApp.idleUntil { !dialog.isShowing }
        assertTrue(vulkan.isChecked)

        ShadowAlertDialog.reset()
        vulkan.performClick()
        assertFalse(vulkan.isChecked)
        assertNull(ShadowAlertDialog.getLatestAlertDialog())

        vulkan.performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick()
        // Answering No unchecks the box again.
        TestApp.idleUntil { !vulkan.isChecked }
    }

    @Test
    fun legacySaveThroughTheAdsThenAgainWithoutAdsThenRemove() {
        legacyDevice()
        val config = TestApp.legacyConfig()
        // The config holds another device and an old My Phone entry; the save must replace the
        // latter in place.
        TestApp.writeConfig(config, DeviceConfig("Other", 4, 4, 15, 240, 0), DeviceConfig("My Phone", 1, 1, 1, 2, 0))
        val activity = TestApp.startSettings()
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).lastRequestedPermission.requestedPermissions.single())
        assertEquals(1024, shadowOf(activity).lastRequestedPermission.requestCode)
        // Core 0 is disabled and odd cores are big: with 8 cores big is 1,3,5,7 (mask 170) and
        // little is 2,4,6 (mask 84).
        setCores(activity, "My Phone", { it != 0 }, { it % 2 == 1 })
        activity.findViewById<CheckBox>(601).isChecked = true

        AppState.saveButton.performClick()
        TestApp.idleUntil { TestApp.dialogMessage() == "Config has been Saved!" }
        // The first save runs through the ad path, which leaves both noAds and adsReady set.
        assertTrue(AppState.noAds)
        assertTrue(AppState.adsReady)
        val big = (0 until cpuNum).filter { it % 2 == 1 }
        val little = (1 until cpuNum).filter { it % 2 == 0 }
        val saved = TestApp.readConfig(config)
        // As the expected values show, the fields are name, little count, big count, little mask,
        // big mask and the Vulkan flag, here 1 since box 601 is checked.
        assertEquals(listOf(DeviceConfig("Other", 4, 4, 15, 240, 0), DeviceConfig("My Phone", little.size, big.size, mask(little), mask(big), 1)), saved)
        // The file is pretty-printed with a two-space indent and a "configs" array.
        assertTrue(config.readText().contains("\n  \"configs\": ["))
        assertEquals(config.readText(), copyOf(activity).readText())

        // noAds is set now: the immediate task saves without loading an ad.
        AppState.adsReady = false
        ShadowAlertDialog.reset()
        activity.findViewById<CheckBox>(601).isChecked = false
        AppState.saveButton.performClick()
        TestApp.idleUntil { TestApp.dialogMessage() == "Config has been Saved!" }
        assertFalse(AppState.adsReady)
        // Unchecking Vulkan before saving writes a flag of 0.
        assertEquals(0, TestApp.readConfig(config)[1].vulkanFlag)

        ShadowAlertDialog.reset()
        AppState.removeButton.performClick()
        TestApp.idleUntil { TestApp.dialogMessage() == "Config has been removed!" }
        // Remove leaves only the other device and refreshes the data-directory copy.
        assertEquals(listOf("Other"), TestApp.readConfig(config).map { it.hardwareModel })
        assertEquals(config.readText(), copyOf(activity).readText())
    }

    @Test
    fun saveRuleAppendsNewNamesAndRemoveOfAbsentNameRewritesUnchanged() {
        legacyDevice()
        val config = File(android.os.Environment.getExternalStorageDirectory(), "Android/data/com.miHoYo.Yuanshen/files/hardware_model_config.json")
        TestApp.writeConfig(config, DeviceConfig("Other", 4, 4, 15, 240, 1))
        val activity = TestApp.startSettings()
        setCores(activity, "New Phone", { true }, { it == 0 })

        MainActivity2.saveSettings(activity)
        val others = (1 until cpuNum).toList()
        // Only core 0 is big: with 8 cores the big count is 1 with mask 1, and little cores 1 to 7
        // give count 7 with mask 254.
        assertEquals(DeviceConfig("New Phone", others.size, 1, mask(others), 1, 0), TestApp.readConfig(config).last())
        assertEquals(2, TestApp.readConfig(config).size)
        assertEquals("Config has been Saved!", TestApp.dialogMessage())

        // Re-indenting the file with four spaces changes its text but not its entries.
        config.writeText(config.readText().replace("  ", "    "))
        val before = TestApp.readConfig(config)
        setCores(activity, "Absent", { true }, { true })
        MainActivity2.removeSettings(activity)
        // Removing a name that is absent leaves the entries unchanged, and the data-directory copy
        // matches the file's current text.
        assertEquals(before, TestApp.readConfig(config))
        assertEquals(config.readText(), copyOf(activity).readText())
        assertEquals("Config has been removed!", TestApp.dialogMessage())
    }

    @Test
    fun legacySaveWithoutConfigWritesNothingAndSaysSo() {
        legacyDevice()
        val activity = TestApp.startSettings()
        MainActivity2.saveSettings(activity)
        assertEquals("No config found, nothing has been saved!", TestApp.dialogMessage())
        // Without a config nothing is created, neither the legacy file nor the data-directory
        // copy.
        assertFalse(TestApp.legacyConfig().exists())
        assertFalse(copyOf(activity).exists())
    }

    @Test
    fun forceScopedStorageRestartsWithBox602() {
        legacyDevice()
        val activity = TestApp.startSettings()
        // Box 602 is not shown below Android 11.
        assertNull(activity.findViewById<CheckBox>(602))
        val root = AppState.rootLayout!!
        val force = (0 until root.childCount).map { root.getChildAt(it) }
            .first { it is CheckBox && it.text == "Force new Scoped Storage API" }
        force.performClick()
        // Clicking the box records 32 as the SDK override and finishes the activity, which is
        // relaunched through the started intent.
        assertEquals(32, MainActivity2.sdkOverride)
        assertTrue(activity.isFinishing)
        val restarted = Robolectric.buildActivity(MainActivity2::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        // The restarted activity takes its level from the override rather than from SDK_INT, which
        // is still 29.
        assertEquals(32, AppState.sdkInt)
        TestApp.idleUntil { AppState.saveButton.parent != null && restarted.findViewById<CheckBox>(602) != null }
        assertFalse(restarted.findViewById<CheckBox>(602).isChecked)
    }

    @Test
    fun adsConsentFollowsTheChoiceAndMobileAdsReportsReady() {
        MainActivity.adsDataCollected = false
        TestApp.startSettings()
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("unityads-metadata", Context.MODE_PRIVATE)
        // With data collection off, both consent keys in the "unityads-metadata" preferences hold
        // the string "false".
        assertEquals("false", prefs.getString("gdpr.consent", null))
        assertEquals("false", prefs.getString("privacy.consent", null))
        assertTrue(ShadowLog.getLogsForTag("ads").any { it.msg == "Mobile Ads initialized" })

        MainActivity.adsDataCollected = true
        TestApp.startSettings()
        assertEquals("true", prefs.getString("gdpr.consent", null))
        assertEquals("true", prefs.getString("privacy.consent", null))
    }

    @Test
    fun failedAdLoadReleasesTheWaitAtOnce() {
        // A failed rewarded-ad load sets adsReady at once, releasing any wait, but leaves noAds
        // unset.
        AppState.unityLoadListener.onUnityAdsFailedToLoad("rewarded", com.unity3d.ads.UnityAds.UnityAdsLoadError.INITIALIZE_FAILED, "not initialized")
        assertTrue(AppState.adsReady)
        assertFalse(AppState.noAds)
    }
}
