/*
 * Exercises save and remove on the settings screen when writes go through the documents provider
 * instead of plain files. Each test registers the platform's external storage provider and starts
 * MainActivity2 with the name field and box 602 set, then presses a button. It either finds the
 * game folder already present, or answers the "Please select the folder." dialog and the folder
 * picker with a tree URI. Finally it reads the written configs back through TestApp. Box 602
 * decides which folder the picker opens on and whether a folder other than the game folder is
 * accepted.
 */
package com.dravovo.gituner2

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ProviderInfo
import android.os.Environment
import android.os.Process
import android.os.storage.StorageManager
import android.provider.DocumentsContract
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import app.tuner.AppState
import com.afollestad.materialdialogs.R as MdR
import com.android.externalstorage.ExternalStorageProvider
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
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.StorageVolumeBuilder
import java.io.File

/** Android 11+ (Robolectric's SDK 35): the game folder and picked folders through the documents provider. */
@RunWith(RobolectricTestRunner::class)
class ScopedStorageTest {
    private val authority = "com.android.externalstorage.documents"
    /**
     * Getters rather than stored values, so each access reads the external storage directory anew.
     */
    private val storage get() = Environment.getExternalStorageDirectory()
    private val game get() = File(storage, "Android/data/com.miHoYo.GenshinImpact/files")

    @Before
    fun setUp() {
        TestApp.reset()
        // The device's documents provider, registered as a device has it.
        val info = ProviderInfo().apply {
            authority = this@ScopedStorageTest.authority
            packageName = "com.android.externalstorage"
            name = ExternalStorageProvider::class.java.name
            exported = true
        }
        // The provider instance is created with this info, and the package manager entries below
        // let queries for the authority and for the documents provider interface resolve to it.
        Robolectric.buildContentProvider(ExternalStorageProvider::class.java).create(info)
        val packageManager = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        packageManager.addOrUpdateProvider(info)
        packageManager.addIntentFilterForProvider(ComponentName(info.packageName, info.name), IntentFilter(DocumentsContract.PROVIDER_INTERFACE))
    }

    private fun start(box602: Boolean, name: String = "My Phone"): MainActivity2 {
        val activity = TestApp.startSettings()
        activity.findViewById<CheckBox>(602).isChecked = box602
        activity.findViewById<EditText>(501).setText(name)
        return activity
    }

    /**
     * Builds the tree URI for a document id such as "primary:Download/tuner", the form a folder
     * picker returns.
     */
    private fun tree(documentId: String) = DocumentsContract.buildTreeDocumentUri(authority, documentId)

    private fun names(file: File) = TestApp.readConfig(file).map { it.hardwareModel }

    /** Answers "Please select the folder." with OK, checks the picker, then answers it with pickedId, or cancels it when null. */
    private fun pick(activity: MainActivity2, requestCode: Int, initialId: String, pickedId: String?, beforeAnswer: () -> Unit = {}) {
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Please select the folder.", dialog.findViewById<TextView>(MdR.id.md_text_message).text.toString())
        dialog.findViewById<TextView>(MdR.id.md_button_positive).performClick()
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(requestCode, started.requestCode)
        @Suppress("DEPRECATION")
        assertEquals(DocumentsContract.buildDocumentUri(authority, initialId), started.intent.getParcelableExtra("android.provider.extra.INITIAL_URI"))
        beforeAnswer()
        // A cancel returns no data intent; OK returns the picked folder as a tree URI.
        shadowOf(activity).receiveResult(started.intent, if (pickedId == null) Activity.RESULT_CANCELED else Activity.RESULT_OK, pickedId?.let { Intent().setData(tree(it)) })
    }

    private fun awaitDialog(message: String) {
        TestApp.idleUntil { TestApp.dialogMessage() == message }
        // Clearing the recorded dialogs means a later awaitDialog with the same message cannot
        // pass on this dialog.
        ShadowAlertDialog.reset()
    }

    @Test
    fun gameFolderSaveReplacesTheDocumentThenRemoveDropsTheEntry() {
        game.mkdirs()
        // The game document starts with text that is not a config, so the checks below show that
        // the save replaced it whole.
        File(game, "hardware_model_config.json").writeText("old")
        val activity = start(box602 = false)
        AppState.saveButton.performClick()
        awaitDialog("Config has been Saved!")
        val own = File(activity.filesDir, "gituner/hardware_model_config.json")
        // The game document ends byte-equal to the app's own copy under filesDir/gituner, and that
        // copy's first and last names are checked.
        assertEquals(own.readText(), File(game, "hardware_model_config.json").readText())
        assertEquals(listOf("Xiaomi MI 9", "My Phone"), names(own).let { listOf(it.first(), it.last()) })
        // The save also leaves a copy in the data directory whose name ends with the status
        // message, here the offline text.
        assertEquals(own.readText(), File(activity.applicationInfo.dataDir, "hardware_model_config.json_You are offline.").readText())

        AppState.removeButton.performClick()
        awaitDialog("Config has been removed!")
        assertFalse(names(File(game, "hardware_model_config.json")).contains("My Phone"))
        assertFalse(names(own).contains("My Phone"))
    }

    @Test
    fun noGameFolderAsksForAndroidDataAndAWrongFolderWritesNothing() {
        // No game folder exists and box 602 is off, so the save has to ask for the data folder.
        val activity = start(box602 = false)
        AppState.saveButton.performClick()
        pick(activity, 42, "primary:Android/data", "primary:Android/data")
        // Picking the data folder itself is rejected with a toast, yet the picked folder is still
        // kept in AppState.selectedFolder.
        assertEquals("Wrong Folder. Try again.", ShadowToast.getTextOfLatestToast())
        assertTrue(AppState.selectedFolder!!.uri.toString().endsWith("primary%3AAndroid%2Fdata"))
        // Sleeping and then idling gives any delayed save time to run; the own config must still
        // not exist afterward.
        Thread.sleep(1500)
        TestApp.idleUntil { true }
        assertFalse(File(activity.filesDir, "gituner/hardware_model_config.json").exists())

        // The game makes its folder while the picker is open: the answer creates the config there and saves.
        AppState.saveButton.performClick()
        // The hook runs after the picker opened but before its answer, so the same answer now
        // finds the game folder.
        pick(activity, 42, "primary:Android/data", "primary:Android/data") { game.mkdirs() }
        awaitDialog("Config has been Saved!")
        assertTrue(names(File(game, "hardware_model_config.json")).contains("My Phone"))
    }

    @Test
    fun pickedFolderSaveCreatesThenRewritesAndRemoveDropsTheEntry() {
        val picked = File(storage, "Download/tuner").apply { mkdirs() }
        // With box 602 on, the picker opens on the game folder and the picked Download folder is
        // accepted.
        val activity = start(box602 = true)
        AppState.saveButton.performClick()
        pick(activity, 42, "primary:Android/data/com.miHoYo.GenshinImpact/files", "primary:Download/tuner")
        awaitDialog("Config has been Saved at " + picked.absolutePath + "!")
        // The picked tree URI is turned into a plain file path, used for folderName and for the
        // dialog text.
        assertEquals(picked.absolutePath, AppState.folderName)
        assertTrue(names(File(picked, "hardware_model_config.json")).contains("My Phone"))

        activity.findViewById<EditText>(501).setText("Second Phone")
        AppState.saveButton.performClick()
        pick(activity, 42, "primary:Android/data/com.miHoYo.GenshinImpact/files", "primary:Download/tuner")
        awaitDialog("Config has been Saved at " + picked.absolutePath + "!")
        // The second save rewrites the existing document instead of adding another, and its text
        // equals the own copy.
        assertEquals(listOf("hardware_model_config.json"), picked.list()!!.toList())
        assertEquals(File(activity.filesDir, "gituner/hardware_model_config.json").readText(), File(picked, "hardware_model_config.json").readText())
        assertTrue(names(File(picked, "hardware_model_config.json")).contains("Second Phone"))

        AppState.removeButton.performClick()
        // Remove asks for the folder again, this time with request code 43.
        pick(activity, 43, "primary:Android/data/com.miHoYo.GenshinImpact/files", "primary:Download/tuner")
        awaitDialog("Config has been removed!")
        assertFalse(names(File(picked, "hardware_model_config.json")).contains("Second Phone"))

        // A cancelled picker runs nothing.
        AppState.saveButton.performClick()
        pick(activity, 42, "primary:Android/data/com.miHoYo.GenshinImpact/files", null)
        Thread.sleep(1500)
        TestApp.idleUntil { true }
        assertEquals(null, TestApp.dialogMessage())
    }

    @Test
    fun storageHelperPickSurvivesRecreationAndSavesOrRemoves() {
        val picked = File(storage, "Download/tuner").apply { mkdirs() }
        // A primary, emulated, mounted volume over the storage directory lets the storage helper
        // map the picked tree URI to a path.
        val volume = StorageVolumeBuilder("emulated", storage, "Internal storage", Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsPrimary(true).setIsEmulated(true).build()
        val controller = Robolectric.buildActivity(MainActivity2::class.java).setup()
        TestApp.idleUntil { AppState.saveButton.parent != null }
        shadowOf(controller.get().getSystemService(StorageManager::class.java)).addStorageVolume(volume)
        controller.get().findViewById<EditText>(501).setText("My Phone")
        // Calling openFolderPicker directly skips the buttons and the confirm dialog; the answer
        // alone triggers the save.
        AppState.storageHelper.openFolderPicker(42)
        val save = shadowOf(controller.get()).nextStartedActivityForResult
        shadowOf(controller.get()).receiveResult(save.intent, Activity.RESULT_OK, Intent().setData(tree("primary:Download/tuner")))
        assertEquals(picked.absolutePath, AppState.folderName)
        awaitDialog("Config has been Saved at " + picked.absolutePath + "!")
        assertTrue(names(File(picked, "hardware_model_config.json")).contains("My Phone"))

        // Rotation between the picker and its answer: the helper's state is handed over.
        AppState.storageHelper.openFolderPicker(43)
        // recreate destroys the activity while the picker is open; the wait below lets the new
        // instance rebuild its views.
        controller.recreate()
        TestApp.idleUntil { controller.get().findViewById<EditText>(501) != null && AppState.saveButton.parent != null }
        // The name is typed into the recreated screen's field, so remove looks for My Phone.
        controller.get().findViewById<EditText>(501).setText("My Phone")
        // The answer is sent with the request code held by the new AppState.storageHelper, which
        // must still route it to remove.
        shadowOf(controller.get()).callOnActivityResult(AppState.storageHelper.storage.requestCodeFolderPicker, Activity.RESULT_OK, Intent().setData(tree("primary:Download/tuner")))
        awaitDialog("Config has been removed!")
        assertFalse(names(File(picked, "hardware_model_config.json")).contains("My Phone"))

        controller.get().findViewById<CheckBox>(602).isChecked = false
        AppState.storageHelper.openFolderPicker(42)
        // With box 602 off, the same non-game folder is now rejected.
        shadowOf(controller.get()).callOnActivityResult(AppState.storageHelper.storage.requestCodeFolderPicker, Activity.RESULT_OK, Intent().setData(tree("primary:Download/tuner")))
        assertEquals("Wrong Folder. Try again.", ShadowToast.getTextOfLatestToast())
    }
}
