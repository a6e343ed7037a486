/*
 * Builds the tuning form in code and writes per-device CPU core and Vulkan settings into a JSON
 * list of hardware configs. onCreate creates every control with fixed ids (501 name, 601 Vulkan,
 * 602 folder choice, 400+ big/little, 1100+ enabled) and keeps shared views and state in Globals.
 * saveSettings and removeSettings read those ids back, so they must run on the UI thread after
 * onCreate. Button clicks and folder-picker results schedule timer tasks that, with ads on, poll
 * Globals.adsReady before calling those two methods through runOnUiThread. Globals.sdkInt chooses
 * between direct file writes and document-tree writes.
 */
package com.dravovo.gituner2

import android.app.AlertDialog
import android.content.Intent
import android.opengl.GLSurfaceView
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.RemoteException
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import app.gituner.core.AdsInitListener
import app.tuner.AdsReadyUiTaskA
import app.tuner.AdsReadyUiTaskB
import app.gituner.core.Globals
import app.tuner.GpuInfoUpdater
import app.tuner.GpuRenderer
import app.gituner.core.HardwareConfig
import app.gituner.core.HardwareConfigList
import app.gituner.core.OkDialogListenerA
import app.gituner.core.OkDialogListenerB
import app.tuner.UiUpdateTaskA
import app.tuner.UiUpdateTaskB

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.documentfile.provider.DocumentFile
import com.afollestad.materialdialogs.MaterialDialog
import com.anggrayudi.storage.SimpleStorageHelper
import com.anggrayudi.storage.file.DocumentFileCompat
import com.anggrayudi.storage.file.getAbsolutePath
import com.anggrayudi.storage.file.openOutputStream
import com.google.android.gms.ads.MobileAds
import com.google.gson.Gson
import com.google.gson.GsonBuilder

import com.unity3d.ads.UnityAds
import com.unity3d.ads.metadata.MetaData
import com.unity3d.services.banners.BannerView
import com.unity3d.services.banners.UnityBannerSize
import org.jetbrains.anko.doAsync

import androidx.appcompat.app.AppCompatActivity

import java.io.File
import java.lang.ref.WeakReference
import java.util.BitSet
import java.util.Timer
import java.util.TimerTask

/**
 * Single activity holding the form; the companion keeps the latest instance and the save and
 * remove routines, which the runnables call with an explicit activity.
 */
class MainActivity2 : AppCompatActivity() {
    /**
     * Runs at construction, before onCreate, so instance always names the most recently built
     * activity, including the one started by the force checkbox restart.
     */
    init {
        instance = this
    }


    companion object {
        /**
         * Most recently constructed activity; null until the first one is built.
         */
        var instance : MainActivity2? = null
        // SDK level forced by "Force new Scoped Storage API" (0 = use the device's own)
        var sdkOverride = 0

        /**
         * Turns the checkbox state into core counts and bitmasks, merges them under the name typed
         * in box 501, and writes the resulting list to every target that applies. It reads views
         * by id and shows an AlertDialog, so it must run on the UI thread with onCreate's views
         * present. init only decides whether a rewarded ad is loaded afterwards.
         */
        fun saveSettings(activity: MainActivity2, init:Boolean = false) { // Save Settings
            // One pass per core the runtime reports; coreSlots and coreSlotsAlt must hold at least
            // this many ids, and onCreate fills them using the same count.
            val cpuNum = Runtime.getRuntime().availableProcessors()
            // Core Data, Bitset
            var path = Environment.getExternalStorageDirectory().path
            // Below API 30 these two package folders under Android/data are read and written
            // directly; from 30 on both names are redirected to a private folder further down.
            var gipath = "$path/Android/data/com.miHoYo.GenshinImpact/files"
            var gitpath = "$path/Android/data/com.miHoYo.Yuanshen/files"
            var bigcount = 0
            var littlecount = 0
            // cpuNum + 1 is only an initial size hint; BitSet grows as bits are set.
            val bigBitSet = BitSet(cpuNum + 1)
            val littleBitSet = BitSet(cpuNum + 1)
            // A core counts only when its enable box (coreSlotsAlt) is ticked; its big/little box
            // (coreSlots) then puts it in exactly one of the two sets, so a disabled core is in
            // neither mask nor count.
            for (i in 0 until cpuNum) {
                val checkBox = activity.findViewById<CheckBox>(Globals.coreSlots[i])
                val checkBox1 = activity.findViewById<CheckBox>(Globals.coreSlotsAlt[i])
                if (checkBox1.isChecked) {
                    if (checkBox.isChecked) {
                        bigBitSet.set(i, true)
                        bigcount += 1
                    } else {
                        littleBitSet.set(i, true)
                        littlecount += 1
                    }
                }
            }

            // Adds 1 shl i for each set bit; as each index is set at most once, this equals a
            // bitwise OR. length() is the highest set index plus one, so an empty set gives 0.
            // Example with 8 cores, all enabled and 4 to 7 ticked big: bigmask = 16 + 32 + 64 +
            // 128 = 240, littlemask = 1 + 2 + 4 + 8 = 15, both counts 4.
            var bigmask = 0L
            for (i in 0 until bigBitSet.length()) {
                if (bigBitSet[i]) {
                    bigmask += 1L shl i
                }
            }
            var littlemask = 0L
            for (i in 0 until littleBitSet.length()) {
                if (littleBitSet[i]) {
                    littlemask += 1L shl i
                }
            }
            // hardware_model_config.json data for Android 11
            if (Globals.sdkInt >= 30) {
                // From API 30 both lookups point at one private folder, filesDir/gituner, created
                // when missing; mkdir makes only that last level.
                path = activity.baseContext.filesDir.path
                gipath = "$path/gituner"
                gitpath = "$path/gituner"
                val a11 = File("$path/gituner")
                if (!a11.isDirectory) {
                    a11.mkdir()
                }
            }
            // Looks for an existing config first under gipath, then under gitpath; file ends as
            // whichever path was tried last.
            var file = File("$gipath/hardware_model_config.json")
            var ok = file.exists()
            if (!ok) {
                file = File("$gitpath/hardware_model_config.json")
                ok = file.exists()
            }
            // Write the default config into the app's own folder.
            if (Globals.sdkInt >= 30) {
                // The private file is overwritten with the fixed default list on every call, so
                // from API 30 the list read back below is that default plus the current device,
                // and ok becomes true whatever the lookup above found.
                val newfile = File("$path/gituner/hardware_model_config.json")
                newfile.writeText(
                    "{\n    \"configs\": [\n        {\n            \"hardwareModel\": \"Xiaomi MI 9\",\n            \"littleCoreCount\": 4,\n            \"bigCoreCount\": 4,\n            \"littleCoreMask\": 15,\n            \"bigCoreMask\": 240,\n            \"vulkanFlag\": 0\n        },\n        {\n            \"hardwareModel\": \"Xiaomi MI 8\",\n            \"littleCoreCount\": 4,\n            \"bigCoreCount\": 4,\n            \"littleCoreMask\": 15,\n            \"bigCoreMask\": 240,\n            \"vulkanFlag\": 0\n        },\n        {\n            \"hardwareModel\": \"blackshark DLT-A0\",\n            \"littleCoreCount\": 4,\n            \"bigCoreCount\": 4,\n            \"littleCoreMask\": 15,\n            \"bigCoreMask\": 240,\n            \"vulkanFlag\": 0\n        },\n        {\n            \"hardwareModel\": \"asus ASUS_I001DA\",\n            \"littleCoreCount\": 4,\n            \"bigCoreCount\": 4,\n            \"littleCoreMask\": 15,\n            \"bigCoreMask\": 240,\n            \"vulkanFlag\": 0\n        },\n        {\n            \"hardwareModel\": \"samsung SM-G9730\",\n            \"littleCoreCount\": 4,\n            \"bigCoreCount\": 4,\n            \"littleCoreMask\": 15,\n            \"bigCoreMask\": 240,\n            \"vulkanFlag\": 0\n        },\n        {\n            \"hardwareModel\": \"samsung SM-N975F\",\n            \"littleCoreCount\": 4,\n            \"bigCoreCount\": 4,\n            \"littleCoreMask\": 15,\n            \"bigCoreMask\": 240,\n            \"vulkanFlag\": 0\n        },\n        {\n            \"hardwareModel\": \"HUAWEI EVR-AN00\",\n            \"littleCoreCount\": 4,\n            \"bigCoreCount\": 4,\n            \"littleCoreMask\": 15,\n            \"bigCoreMask\": 240,\n            \"vulkanFlag\": 0\n        },\n        {\n            \"hardwareModel\": \"Xiaomi Redmi K20\",\n            \"littleCoreCount\": 6,\n            \"bigCoreCount\": 2,\n            \"littleCoreMask\": 63,\n            \"bigCoreMask\": 192,\n            \"vulkanFlag\": 0\n        },\n        {\n            \"hardwareModel\": \"HUAWEI VOG-AL00\",\n            \"littleCoreCount\": 4,\n            \"bigCoreCount\": 4,\n            \"littleCoreMask\": 15,\n            \"bigCoreMask\": 240,\n            \"vulkanFlag\": 0\n        },\n        {\n            \"hardwareModel\": \"samsung SM-G9750\",\n            \"littleCoreCount\": 4,\n            \"bigCoreCount\": 4,\n            \"littleCoreMask\": 15,\n            \"bigCoreMask\": 240,\n            \"vulkanFlag\": 0\n        },\n        {\n            \"hardwareModel\": \"samsung SM-G9810\",\n            \"littleCoreCount\": 4,\n            \"bigCoreCount\": 4,\n            \"littleCoreMask\": 15,\n            \"bigCoreMask\": 240,\n            \"vulkanFlag\": 0\n        }\n    ]\n}"
                )
                file = File("$path/gituner/hardware_model_config.json")
                ok = true
            }
            // When no config was found (below API 30 only), nothing is written, and the dialog
            // further down says so.
            if (ok) {
                // The text in box 501 is the key and is compared with hardwareModel exactly, case
                // and spaces included.
                val editText = activity.findViewById<EditText>(501)
                val customDevice = editText.text.toString()
                val text = file.readText()
                val gson = Gson()
                // Parsing must succeed before any of the writes below take place.
                val data = gson.fromJson(text, HardwareConfigList::class.java)
                var updated = false
                // Every entry with a matching name is rewritten, so duplicates all get the new
                // values. vulkanFlag is reset to 0 and becomes 1 only when box 601 is ticked.
                // toInt keeps the low 32 bits of each mask, covering cores 0 to 31.
                for (entry in data.configs) {
                    if (entry.hardwareModel == customDevice) {
                        entry.bigCoreMask = bigmask.toInt()
                        entry.bigCoreCount = bigcount
                        entry.littleCoreMask = littlemask.toInt()
                        entry.littleCoreCount = littlecount
                        entry.vulkanFlag = 0
                        val checkBox = activity.findViewById<CheckBox>(601)
                        if (checkBox.isChecked) {
                            entry.vulkanFlag = 1
                        }
                        updated = true
                    }
                }
                // No entry matched, so a new one is appended; the constructor receives little
                // count, big count, little mask and big mask in that order, then the flag.
                if (!updated) {
                    val checkBox = activity.findViewById<CheckBox>(601)
                    val vulkanFlag = if (checkBox.isChecked) 1 else 0
                    data.configs =
                        data.configs + HardwareConfig(customDevice, littlecount, bigcount, littlemask.toInt(), bigmask.toInt(), vulkanFlag)
                }
                // Pretty-printed JSON is the exact text that every target below receives.
                val builder = GsonBuilder()
                builder.setPrettyPrinting()
                val gson2 = builder.create()
                val welcomeMessage = gson2.toJson(data)
                // At these two paths only files that already exist are overwritten; from API 30
                // both names point at the same private file, which is then written twice.
                var newfile = File("$gipath/hardware_model_config.json")
                if (newfile.exists()) {
                    newfile.writeText(welcomeMessage)
                }
                newfile = File("$gitpath/hardware_model_config.json")
                if (newfile.exists()) {
                    newfile.writeText(welcomeMessage)
                }
                // A copy also goes into the app's data dir, its name suffixed with
                // Globals.statusMessage, so a different status text leads to a different file; it
                // is created when missing.
                path = activity.applicationInfo.dataDir
                newfile = File("$path/hardware_model_config.json_" + Globals.statusMessage)
                if (newfile.exists()) {
                    newfile.writeText(welcomeMessage)
                } else {
                    newfile.createNewFile()
                    newfile.writeText(welcomeMessage)
                }
                // From API 30 the list is also pushed through the storage access layer. Box 602
                // picks the target: unticked writes to the fixed Android/data path, ticked writes
                // into Globals.selectedFolder. The check reads Globals.sdkInt, so the forced
                // override enables it too.
                if (Globals.sdkInt >= 30) {
                    val checkBox = activity.findViewById<CheckBox>(602)
                    var file2 = DocumentFileCompat.fromSimplePath(activity, basePath = "Android/data/com.miHoYo.GenshinImpact/files/hardware_model_config.json")
                    if (!checkBox.isChecked) {
                        // When the fixed target resolves, it is deleted and recreated empty in its
                        // folder, then looked up again and written. When the first lookup is null,
                        // nothing is deleted or created and the second lookup alone decides
                        // whether anything is written.
                        if (file2 != null) {
                            val file4 = DocumentFileCompat.fromSimplePath(activity, basePath = "Android/data/com.miHoYo.GenshinImpact/files")
                            if (file4 != null) {
                                val oldfile2 = DocumentFileCompat.fromSimplePath(activity, basePath = "Android/data/com.miHoYo.GenshinImpact/files/hardware_model_config.json")
                                // oldfile2 is the same path looked up again; it resolved just
                                // before, which the !! relies on.
                                oldfile2!!.delete()
                                file4.createFile("application/json", "hardware_model_config")
                            }
                        }
                        file2 = DocumentFileCompat.fromSimplePath(activity, basePath = "Android/data/com.miHoYo.GenshinImpact/files/hardware_model_config.json")
                        if (file2 != null) {
                            // Opened with append off, so the JSON replaces the old contents; a
                            // null stream means nothing is written.
                            val outputStream = file2.openOutputStream(activity, false)
                            outputStream?.let {
                                it.write(welcomeMessage.toByteArray())
                                it.close()
                            }
                        }
                    } else if (checkBox.isChecked) {
                        // Every file named hardware_model_config.json in the picked folder is
                        // opened in "wt" mode, which truncates it, and rewritten; save records
                        // that at least one was found.
                        val file3 = Globals.selectedFolder
                        val newfile2 = file3?.listFiles()
                        var save = false
                        if (newfile2 != null) {
                            for (stuff in newfile2) {
                                if (stuff.name == "hardware_model_config.json") {
                                    val resolver = activity.contentResolver
                                    val inputStream = resolver.openOutputStream(stuff.uri, "wt") // Open a new one
                                    if (inputStream != null) {
                                        inputStream.write(welcomeMessage.toByteArray())
                                        inputStream.close()
                                    }
                                    save = true
                                }
                            }
                        }
                        if (!save) {
                            // If no file exists, create one.
                            val mimeType = "application/json"
                            val displayName = "hardware_model_config"
                            val folder = Globals.selectedFolder
                            // selectedFolder must have been set by onActivityResult or the storage
                            // helper callback, otherwise the !! throws; the new document is opened
                            // with the resolver's default mode.
                            val outputDocument = folder!!.createFile(mimeType, displayName)
                            val resolver = activity.contentResolver
                            val inputStream = resolver.openOutputStream(outputDocument!!.uri)
                            if (inputStream != null) {
                                inputStream.write(welcomeMessage.toByteArray())
                                inputStream.close()
                            }
                        }
                        // folderName becomes the picked folder's absolute path, or empty when none
                        // is set; the success dialog shows it.
                        Globals.folderName = Globals.selectedFolder?.let { it.getAbsolutePath(activity) } ?: ""

                    }
                }
            }
            // A rewarded ad is loaded only when init is true and ads are not turned off.
            if (init) {
                if (!Globals.noAds) {
                    UnityAds.load("rewarded", Globals.unityLoadListener)
                }
            }
            val successalert = AlertDialog.Builder(activity)
            successalert.setTitle("GI Tuner")
            // The message is chosen from the device's real SDK level and box 602: a ticked box
            // names the folder that received the file.
            if (Build.VERSION.SDK_INT >= 30) {
                val checkBox = activity.findViewById<CheckBox>(602)
                if (checkBox.isChecked) {
                    successalert.setMessage("Config has been Saved at " + Globals.folderName + "!")
                } else {
                    successalert.setMessage("Config has been Saved!")
                }
            } else {
                successalert.setMessage("Config has been Saved!")
            }
            // A missing config replaces whichever message was set above; this can happen only
            // below API 30, when neither package folder holds the file.
            if (!ok) {
                successalert.setMessage("No config found, nothing has been saved!")
            }
            successalert.setPositiveButton("OK", OkDialogListenerA)
            successalert.show()
        }

        /**
         * Drops every entry named like box 501 from the config list and writes the shorter list to
         * the same targets saveSettings uses. Unlike saveSettings it writes no default list first,
         * so from API 30 it acts only when filesDir/gituner already holds a config, such as the
         * one saveSettings writes. It reads views and shows a dialog, so it must run on the UI
         * thread.
         */
        fun removeSettings(activity: MainActivity2, init:Boolean = false) { // Remove Settings
            var path = Environment.getExternalStorageDirectory().path // Fallback
            var gipath = "$path/Android/data/com.miHoYo.GenshinImpact/files"
            var gitpath = "$path/Android/data/com.miHoYo.Yuanshen/files"
            // Package path for Android 11
            if (Globals.sdkInt >= 30) {
                val filesDir = activity.baseContext.filesDir
                gipath = filesDir.path + "/gituner"
                gitpath = filesDir.path + "/gituner"
                val a11 = File(filesDir.path + "/gituner")
                if (!a11.isDirectory) {
                    a11.mkdir()
                }
            }
            // ok marks that a config was found at gipath or, failing that, at gitpath; file ends
            // as the path that was found.
            var ok = false
            var file = File("$gipath/hardware_model_config.json")
            if (file.exists()) {
                ok = true
            } else {
                file = File("$gitpath/hardware_model_config.json")
                if (file.exists()) {
                    ok = true
                }
            }
            if (ok) {
                // File exists, parse and remove the settings if exists.
                val editText = activity.findViewById<EditText>(501)
                val customDevice = editText.text.toString()
                val text: String = file.readText()
                val gson = Gson()
                val data = gson.fromJson(text, HardwareConfigList::class.java)
                // The list is rebuilt by filtering, so every matching entry goes; a name with no
                // match leaves the list unchanged, yet all targets are still rewritten.
                var devices = emptyList<HardwareConfig>()
                for (entry in data.configs) {
                    if (entry.hardwareModel != customDevice) {
                        devices = devices + entry
                    }
                }
                data.configs = devices
                val builder = GsonBuilder()
                builder.setPrettyPrinting()
                val gson2 = builder.create()
                val welcomeMessage: String = gson2.toJson(data)
                // As in saveSettings, only existing files at these two paths are overwritten,
                // while the statusMessage copy in dataDir is created when needed.
                var newfile = File("$gipath/hardware_model_config.json")
                if (newfile.exists()) {
                    newfile.writeText(welcomeMessage)
                }
                newfile = File("$gitpath/hardware_model_config.json")
                if (newfile.exists()) {
                    newfile.writeText(welcomeMessage)
                }
                path = activity.applicationInfo.dataDir
                newfile = File("$path/hardware_model_config.json_" + Globals.statusMessage)
                if (newfile.exists()) {
                    newfile.writeText(welcomeMessage)
                } else {
                    newfile.createNewFile()
                    newfile.writeText(welcomeMessage)
                }
                if (Globals.sdkInt >= 30) {
                    val checkBox = activity.findViewById<CheckBox>(602)
                    // file2 holds this first lookup of the fixed target and is written at the end
                    // of the block in both branches, so with box 602 ticked and the fixed path
                    // resolvable, both the picked folder and that path receive the list.
                    var file2 = DocumentFileCompat.fromSimplePath(activity, basePath = "Android/data/com.miHoYo.GenshinImpact/files/hardware_model_config.json")
                    if (!checkBox.isChecked) {
                        // Unticked: an existing target is deleted and recreated empty, then looked
                        // up again so the final write goes into the new document.
                        if (file2 != null) {
                            val file4 = DocumentFileCompat.fromSimplePath(activity, basePath = "Android/data/com.miHoYo.GenshinImpact/files")
                            if (file4 != null) {
                                val oldfile2 = DocumentFileCompat.fromSimplePath(activity, basePath = "Android/data/com.miHoYo.GenshinImpact/files/hardware_model_config.json")
                                oldfile2!!.delete()
                                file4.createFile("application/json", "hardware_model_config")
                            }
                        }
                        file2 = DocumentFileCompat.fromSimplePath(activity, basePath = "Android/data/com.miHoYo.GenshinImpact/files/hardware_model_config.json")
                    } else if (checkBox.isChecked) {
                        // Ticked: matching files in the picked folder are truncated and rewritten;
                        // if none exists, a new one is created and opened with "wt".
                        val file3 = Globals.selectedFolder
                        val newfile2 = file3?.listFiles()
                        var save = false
                        if (newfile2 != null) {
                            for (stuff in newfile2) {
                                if (stuff.name == "hardware_model_config.json") {
                                    val resolver = activity.contentResolver
                                    val inputStream = resolver.openOutputStream(stuff.uri, "wt") // Open a new one
                                    if (inputStream != null) {
                                        inputStream.write(welcomeMessage.toByteArray())
                                        inputStream.close()
                                    }
                                    save = true
                                }
                            }
                        }
                        if (!save) {
                            // If no file exists, create one with wt.
                            val mimeType = "application/json"
                            val displayName = "hardware_model_config"
                            val folder = Globals.selectedFolder
                            val outputDocument = folder!!.createFile(mimeType, displayName)
                            val resolver = activity.contentResolver
                            val inputStream = resolver.openOutputStream(outputDocument!!.uri, "wt")
                            if (inputStream != null) {
                                inputStream.write(welcomeMessage.toByteArray())
                                inputStream.close()
                            }
                        }
                        Globals.folderName = Globals.selectedFolder?.let { it.getAbsolutePath(activity) } ?: ""

                    }

                    // Final write with append off; skipped when the lookup returned null or no
                    // stream could be opened.
                    if (file2 != null) {
                        val outputStream = file2.openOutputStream(activity, false)
                        outputStream?.let {
                            it.write(welcomeMessage.toByteArray())
                            it.close()
                        }
                    }
                }
            }
            // The dialog reports removal whether or not a config was found; OkDialogListenerB
            // handles the OK button.
            val successalert = AlertDialog.Builder(activity)
            if (init) {
                if (!Globals.noAds) {
                    UnityAds.load("rewarded", Globals.unityLoadListener)
                }
            }
            successalert.setTitle("GI Tuner")
            successalert.setMessage("Config has been removed!")
            successalert.setPositiveButton("OK", OkDialogListenerB)
            successalert.show()
        }
    }

    /**
     * Receives folder-picker results: request 42 comes from OpenFolderPickerAction (save), 43 from
     * OpenRemoveFolderPickerAction (remove). A valid pick becomes Globals.selectedFolder with
     * persistent read and write access, then a timer task runs saveSettings or removeSettings
     * through SettingsRunnable. Every result, whatever its code, is finally passed on to the
     * storage helper.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        val gidetect = findViewById<CheckBox>(602)

        if (requestCode == 42 || requestCode == 43) {
            val safInitialFolder = data?.data
            // A null data URI clears selectedFolder, so a later save with box 602 ticked finds no
            // folder.
            Globals.selectedFolder = if (safInitialFolder == null) null else DocumentFile.fromTreeUri(this, safInitialFolder)
            if (safInitialFolder != null) {
                // takePersistableUriPermission keeps the read and write grant on the tree across
                // restarts, so the folder stays usable without being picked again.
                grantUriPermission(packageName, safInitialFolder, Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
                contentResolver.takePersistableUriPermission(safInitialFolder, Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }

            // Resolves the fixed Android/data files folder; null means it cannot be reached.
            val file = DocumentFileCompat.fromSimplePath(this, basePath = "Android/data/com.miHoYo.GenshinImpact/files")

            // A cancelled picker brings no data, and then nothing runs.
            var ok = safInitialFolder != null

            // With box 602 unticked the fixed path must hold the config: a missing file is created
            // when its folder resolves, and if it still cannot be resolved the pick is rejected
            // with a toast.
            if (!gidetect.isChecked) {
                if (file != null) {
                    val hmc = DocumentFileCompat.fromSimplePath(this, basePath = "Android/data/com.miHoYo.GenshinImpact/files/hardware_model_config.json")
                    if (hmc == null) {
                        file.createFile("application/json", "hardware_model_config")
                    }
                }

                // Looked up again after the possible create; null means the fixed path is still
                // out of reach.
                val hmc = DocumentFileCompat.fromSimplePath(this, basePath = "Android/data/com.miHoYo.GenshinImpact/files/hardware_model_config.json")
                if (hmc == null) {
                    Toast.makeText(applicationContext, "Wrong Folder. Try again.", Toast.LENGTH_SHORT).show()
                    ok = false
                }
            }

            if (ok) {
                // Save route: this branch loads a rewarded ad and waits for adsReady without
                // checking noAds. The wait polls once a second on the timer thread, and the save
                // then runs on the UI thread.
                if (requestCode == 42) {
                    UnityAds.load("rewarded", Globals.unityLoadListener)
                    val tS3 = Timer("SettingUp3", false)
                    tS3.schedule(object : TimerTask() {
                        override fun run() {
                            while (!Globals.adsReady) {
                                Thread.sleep(1000)
                            }
                            this@MainActivity2.runOnUiThread(SettingsRunnable(0, this@MainActivity2))
                        }
                    }, 1000)
                }

                // Remove route: with ads on it waits for adsReady first; with ads off it runs
                // removeSettings after the one-second delay alone. SettingsRunnable modes 1 and 2
                // both remove.
                if (requestCode == 43) {
                    if (!Globals.noAds) {
                        UnityAds.load("rewarded", Globals.unityLoadListener)
                        val tS3 = Timer("SettingUp3", false)
                        tS3.schedule(object : TimerTask() {
                            override fun run() {
                                while (!Globals.adsReady) {
                                    Thread.sleep(1000)
                                }
                                this@MainActivity2.runOnUiThread(SettingsRunnable(1, this@MainActivity2))
                            }
                        }, 1000)
                    } else {
                        val tS3 = Timer("SettingUp3", false)
                        tS3.schedule(object : TimerTask() {
                            override fun run() {
                                this@MainActivity2.runOnUiThread(SettingsRunnable(2, this@MainActivity2))
                            }
                        }, 1000)
                    }
                }
            }
        }

        // Forwarded for every request so the storage helper can complete its own requests.
        Globals.storageHelper.storage.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Back closes every activity in this task rather than only this one.
     */
    override fun onBackPressed() {
        finishAffinity()
    }

    /**
     * Sets the SDK level, storage helper, ads and consent, builds the whole form into
     * Globals.scrollView, and first shows a GL view; timers later swap in the form and run
     * GpuInfoUpdater. The fixed view ids set here are what the save and remove code reads back.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Every storage decision reads Globals.sdkInt; a nonzero sdkOverride replaces the real
        // level, which is how the force checkbox moves an older device onto the API 30 paths.
        Globals.sdkInt = Build.VERSION.SDK_INT

        if (sdkOverride != 0) {
            Globals.sdkInt = sdkOverride
        }

        // The helper is built with savedInstanceState so a folder request in progress survives
        // recreation, and it is shared through Globals.
        val helper = SimpleStorageHelper(this, savedInstanceState)
        Globals.storageHelper = helper
        // Called when a folder has been picked through the storage helper
        val onFolderSelected = { requestCode: Int, root: DocumentFile ->
            // saveSettings and removeSettings write the picked folder through selectedFolder.
            Globals.selectedFolder = root
            val file = DocumentFileCompat.fromSimplePath(this, basePath = "Android/data/com.miHoYo.GenshinImpact/files")
            if (file != null) {
                // As with the picker result, when the fixed folder resolves but the config does
                // not, an empty config file is created there first.
                val hmc = DocumentFileCompat.fromSimplePath(this, basePath = "Android/data/com.miHoYo.GenshinImpact/files/hardware_model_config.json")
                if (hmc == null) {
                    file.createFile("application/json", "hardware_model_config")
                }
            }

            val hmc = DocumentFileCompat.fromSimplePath(this, basePath = "Android/data/com.miHoYo.GenshinImpact/files/hardware_model_config.json")

            var ok = true

            val gidetect = findViewById<CheckBox>(602)

            if (hmc == null) {
                // Outcomes: box 602 ticked goes on with folderName set to the picked root, whether
                // or not the fixed config exists; unticked with no config shows a toast and stops;
                // unticked with a config stops without a message.
                if (gidetect.isChecked) {
                    Globals.folderName = root.getAbsolutePath(this)
                } else {
                    Toast.makeText(applicationContext, "Wrong Folder. Try again.", Toast.LENGTH_SHORT).show()
                    ok = false
                }
            } else {
                if (gidetect.isChecked) {
                    Globals.folderName = root.getAbsolutePath(this)
                } else {
                    ok = false
                }
            }

            if (ok) {
                // Request 42 follows the save route and 43 the remove route; with ads on a
                // rewarded ad is loaded and the A or B ads task is scheduled, otherwise the
                // UiUpdateTask with the same letter, each after one second.
                if (requestCode == 42) {
                    if (!Globals.noAds) {
                        UnityAds.load("rewarded", Globals.unityLoadListener)
                        val tS3 = Timer("SettingUp3", false)
                        tS3.schedule(AdsReadyUiTaskA(this), 1000)
                    } else {
                        val tS3 = Timer("SettingUp3", false)
                        tS3.schedule(UiUpdateTaskA(this), 1000)
                    }
                }
                if (requestCode == 43) {
                    if (!Globals.noAds) {
                        UnityAds.load("rewarded", Globals.unityLoadListener)
                        val tS3 = Timer("SettingUp3", false)
                        tS3.schedule(AdsReadyUiTaskB(this), 1000)
                    } else {
                        val tS3 = Timer("SettingUp3", false)
                        tS3.schedule(UiUpdateTaskB(this), 1000)
                    }
                }
            }
        }
        // The helper calls this when a folder is chosen through it.
        helper.onFolderSelected = onFolderSelected
        // One second after start the content switches from the GL view set below to the scroll
        // view; each Timer runs on its own non-daemon thread and posts its work to the UI thread.
        val tS2 = Timer("SettingUp2", false)
        tS2.schedule(object : TimerTask() {
            override fun run() {
                this@MainActivity2.runOnUiThread(ShowContentRunnable(this@MainActivity2))
            }
        }, 1000)
        // GpuInfoUpdater runs on the UI thread after a random whole number of milliseconds between
        // 3000 and 5000, both bounds included.
        val TS = Timer("SettingUp", false)
        TS.schedule(object : TimerTask() {
            override fun run() {
                this@MainActivity2.runOnUiThread(GpuInfoUpdater(this@MainActivity2))
            }
        }, (3000..5000).random().toLong())
        // Initialize Ads
        MobileAds.initialize(this, AdsInitListener)
        // Unity Ads SDK Initialization
        UnityAds.initialize(this, Globals.unityGameId, false)
        // Consent Management

        if (MainActivity.adsDataCollected) {
            // The gdpr and privacy consent keys both get the same value, taken from
            // MainActivity.adsDataCollected, and each MetaData is committed separately.
            with(MetaData(this)) {
                set("gdpr.consent", true)
                commit()
            }
            with(MetaData(this)) {
                set("privacy.consent", true)
                commit()
            }
        } else {
            with(MetaData(this)) {
                set("gdpr.consent", false)
                commit()
            }
            with(MetaData(this)) {
                set("privacy.consent", false)
                commit()
            }
        }

        val cpuNum = Runtime.getRuntime().availableProcessors()
        val deviceManufacturer = Build.MANUFACTURER
        val deviceModel = Build.MODEL

        // Create a ScrollView and a LinearLayout
        Globals.scrollView = ScrollView(this)
        // rootLayout sits inside scrollView and holds every control added below, in order; both
        // live in Globals so other classes can reach them.
        Globals.rootLayout = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
        }
        Globals.scrollView!!.addView(Globals.rootLayout)

        // statusText shows Globals.statusMessage as it is at creation; the same message also names
        // the dataDir copy written by saveSettings.
        Globals.statusText = TextView(this).apply {
            text = Globals.statusMessage
        }
        Globals.rootLayout!!.addView(Globals.statusText)

        // Check for a newer version in the background
        doAsync(task = VersionCheckTask)

        val titleText = TextView(this)
        titleText.text = "Device Name"
        Globals.rootLayout!!.addView(titleText)

        val textEdit = EditText(this)
        // Defaults to manufacturer and model joined by a space; whatever is here at save time
        // becomes the hardwareModel key.
        textEdit.setText("$deviceManufacturer $deviceModel")
        textEdit.id = 501
        Globals.rootLayout!!.addView(textEdit)

        val cpuWarn = TextView(this)
        cpuWarn.text = "CPU Settings\nChange this to your SoC specifications!"
        Globals.rootLayout!!.addView(cpuWarn)

        // After any click, redraws every big/little label from each box's current state.
        val cpuListener = View.OnClickListener {
            for (index in 0 until Runtime.getRuntime().availableProcessors()) {
                val checkBox = findViewById<CheckBox>(Globals.coreSlots[index])
                if (checkBox.isChecked) {
                    checkBox.text = "$index is Big Core"
                } else {
                    checkBox.text = "$index is Little Core"
                }
            }
        }
        // Big/little core checkboxes (ids 400+), the upper half starts as big cores
        for (index in 0 until cpuNum) {
            val cpuCheck = CheckBox(this)

            // Default split: above 5 cores (cpuNum + 1 > 6) an index starts big when index + 1 >
            // (cpuNum + 1) / 2; with 8 cores 9 / 2 = 4, so cores 4 to 7 are big, and with 6 cores
            // 7 / 2 = 3 gives cores 3 to 5. With exactly 5 cores only core 4 is big. Below 5 the
            // same halving applies: 4 cores give 5 / 2 = 2, so cores 2 and 3 are big.
            if (cpuNum + 1 > 6) {
                if (index + 1 > (cpuNum + 1) / 2) {
                    cpuCheck.text = "$index is Big Core"
                    cpuCheck.isChecked = true
                } else {
                    cpuCheck.text = "$index is Little Core"
                }
            } else if (cpuNum + 1 == 6) {
                if (index > 3) {
                    cpuCheck.text = "$index is Big Core"
                    cpuCheck.isChecked = true
                } else {
                    cpuCheck.text = "$index is Little Core"
                }
            } else {
                if (index + 1 > (cpuNum + 1) / 2) {
                    cpuCheck.text = "$index is Big Core"
                    cpuCheck.isChecked = true
                } else {
                    cpuCheck.text = "$index is Little Core"
                }
            }
            // The id 400 + index and its entry in coreSlots must agree, since saveSettings and the
            // click listener find these boxes through coreSlots.
            cpuCheck.id = 400 + index
            cpuCheck.setOnClickListener(cpuListener)
            Globals.rootLayout!!.addView(cpuCheck)
            Globals.coreSlots[index] = 400 + index
        }
        val firstText = TextView(this)
        firstText.text = "You can enable or disable cores, might be useful to tweak if your phone is throttling.\nThe last core is usually prime core, if you're overheating you might want to disable it for better stability."
        Globals.rootLayout!!.addView(firstText)
        // Core enable checkboxes (ids 1100+)
        for (index in 0 until cpuNum) {
            // Every core starts enabled; unticking one removes it from both masks and both counts.
            val coreCheck = CheckBox(this)
            coreCheck.text = "Core $index"
            coreCheck.isChecked = true
            coreCheck.id = 1100 + index
            Globals.rootLayout!!.addView(coreCheck)
            Globals.coreSlotsAlt[index] = 1100 + index
        }

        val gfxSettings = TextView(this)
        gfxSettings.text = "GFX Settings"
        Globals.rootLayout!!.addView(gfxSettings)
        // Box 601 is read as the Vulkan flag; its listener asks for confirmation before a tick
        // stays.
        val vulkanSetting = CheckBox(this)
        vulkanSetting.text = "Enable Vulkan (Unstable)"
        vulkanSetting.id = 601
        vulkanSetting.setOnClickListener(VulkanClickListener(vulkanSetting,this))
        Globals.rootLayout!!.addView(vulkanSetting)

        val warning = TextView(this)
        warning.text = "Scoped Storage Workaround"
        Globals.rootLayout!!.addView(warning)
        // Box 602 exists only when Globals.sdkInt is 30 or more, and from 33 it starts ticked, so
        // saves go into a picked folder by default.
        if (Globals.sdkInt >= 30) {
            val gistorage = CheckBox(this)
            gistorage.text = "Save config on the selected folder"
            if (Globals.sdkInt >= 33) {
                gistorage.isChecked = true
            }
            gistorage.id = 602
            Globals.rootLayout!!.addView(gistorage)
        } else {
            // Below 30 this box sets sdkOverride to 32 on any click and restarts the activity with
            // the same intent; the companion value outlives the old instance, so the new onCreate
            // takes the API 30 paths.
            val forceSDK30 = CheckBox(this)
            forceSDK30.text = "Force new Scoped Storage API"
            Globals.rootLayout!!.addView(forceSDK30)
            forceSDK30.setOnClickListener {
                sdkOverride = 32
                val intent = intent
                finish()
                startActivity(intent)
            }
        }
        // gpuText starts with a waiting message and is shared through Globals.
        Globals.gpuText = TextView(this)
        Globals.gpuText!!.text = "Checking your Phone Specs, Please wait..."
        Globals.rootLayout!!.addView(Globals.gpuText)

        // Both buttons are shared through Globals; their listeners are attached below.
        Globals.saveButton = Button(this)
        Globals.saveButton.text = "Save Settings"

        Globals.removeButton = Button(this)
        Globals.removeButton.text = "Remove Settings"

        // From API 30: creates the fixed config file when its folder resolves and the file is
        // missing. Box 602 ticked opens a picker at the files folder (mode 0, request 42);
        // unticked with a resolvable config schedules DelayedSaveTask with ads on or
        // ImmediateSaveTask otherwise; unticked with no config opens the picker at Android/data
        // (mode 1). Below 30 it schedules DelayedRemoveTask or ImmediateRemoveTask, which also end
        // in saveSettings.
        val saveListener = View.OnClickListener {
            if (Globals.sdkInt >= 30) {
                val file = DocumentFileCompat.fromSimplePath(this, basePath = "Android/data/com.miHoYo.GenshinImpact/files")
                if (file != null) {
                    val hmc = DocumentFileCompat.fromSimplePath(this, basePath = "Android/data/com.miHoYo.GenshinImpact/files/hardware_model_config.json")
                    if (hmc == null) {
                        file.createFile("application/json", "hardware_model_config")
                    }
                }

                val hmc = DocumentFileCompat.fromSimplePath(this, basePath = "Android/data/com.miHoYo.GenshinImpact/files/hardware_model_config.json")
                val gidetect = findViewById<CheckBox>(602)

                // With box 602 ticked a folder is always asked for, even when the fixed file
                // exists.
                if (gidetect.isChecked) {
                    val successalert = MaterialDialog(this)
                    successalert.message(text = "Please select the folder.")
                    successalert.positiveButton(click = OpenFolderPickerAction(0, this))
                    successalert.show()
                } else if (hmc != null) {
                    if (!Globals.noAds) {
                        UnityAds.load("rewarded", Globals.unityLoadListener)
                        val tS3 = Timer("SettingUp3", false)
                        tS3.schedule(DelayedSaveTask(this), 1000)
                    } else {
                        val tS3 = Timer("SettingUp3", false)
                        tS3.schedule(ImmediateSaveTask(this), 1000)
                    }

                } else {
                    val successalert = MaterialDialog(this)
                    successalert.message(text = "Please select the folder.")
                    successalert.positiveButton(click = OpenFolderPickerAction(1, this))
                    successalert.show()
                }
            } else {
                if (!Globals.noAds) {
                    UnityAds.load("rewarded", Globals.unityLoadListener)
                    val tS3 = Timer("SettingUp3", false)
                    tS3.schedule(DelayedRemoveTask(this), 1000)
                } else {
                    val tS3 = Timer("SettingUp3", false)
                    tS3.schedule(ImmediateRemoveTask(this), 1000)
                }
            }
        }

        // Same shape as the save listener, with request 43: box 602 ticked or no resolvable config
        // opens the remove picker, otherwise DelayedRemoveTaskFromPicker or
        // ImmediateRemoveTaskFromPicker runs removeSettings. Below 30 the Alt tasks run
        // removeSettings.
        val removeListener = View.OnClickListener {
            if (Globals.sdkInt >= 30) {
                val file = DocumentFileCompat.fromSimplePath(this, basePath = "Android/data/com.miHoYo.GenshinImpact/files")
                if (file != null) {
                    val hmc = DocumentFileCompat.fromSimplePath(this, basePath = "Android/data/com.miHoYo.GenshinImpact/files/hardware_model_config.json")
                    if (hmc == null) {
                        file.createFile("application/json", "hardware_model_config")
                    }
                }

                val hmc = DocumentFileCompat.fromSimplePath(this, basePath = "Android/data/com.miHoYo.GenshinImpact/files/hardware_model_config.json")
                val gidetect = findViewById<CheckBox>(602)

                if (gidetect.isChecked) {
                    val successalert = MaterialDialog(this)
                    successalert.message(text = "Please select the folder.")
                    successalert.positiveButton(click = OpenRemoveFolderPickerAction(0, this))
                    successalert.show()
                } else if (hmc != null) {
                    if (!Globals.noAds) {
                        UnityAds.load("rewarded", Globals.unityLoadListener)
                        val tS3 = Timer("SettingUp3", false)
                        tS3.schedule(DelayedRemoveTaskFromPicker(this), 1000)
                    } else {
                        val tS3 = Timer("SettingUp3", false)
                        tS3.schedule(ImmediateRemoveTaskFromPicker(this), 1000)
                    }
                } else {
                    val successalert = MaterialDialog(this)
                    successalert.message(text = "Please select the folder.")
                    successalert.positiveButton(click = OpenRemoveFolderPickerAction(1, this))
                    successalert.show()
                }
            } else {
                if (!Globals.noAds) {
                    UnityAds.load("rewarded", Globals.unityLoadListener)
                    val tS3 = Timer("SettingUp3", false)
                    tS3.schedule(DelayedRemoveTaskAlt(this), 1000)
                } else {
                    val tS3 = Timer("SettingUp3", false)
                    tS3.schedule(ImmediateRemoveTaskAlt(this), 1000)
                }
            }
        }

        Globals.saveButton.setOnClickListener(saveListener)
        Globals.removeButton.setOnClickListener(removeListener)

        // A 320 by 50 Unity banner for the "banner" placement is created, stored in Globals and
        // loaded.
        Globals.bannerView = BannerView(this, "banner", UnityBannerSize(320, 50))
        Globals.bannerView!!.load()
        // glView
        Globals.glView = GLSurfaceView(this)
        Globals.renderer = GpuRenderer() // Set Renderer
        // The OpenGL ES 2 context version must be set before setRenderer, which starts the GL
        // thread with GpuRenderer.
        Globals.glView!!.setEGLContextClientVersion(2)
        Globals.glView!!.setRenderer(Globals.renderer)
        setContentView(Globals.glView)
        // Write permission is requested, with code 1024, only for the direct-file paths below API
        // 30 and only when not granted (0 means granted); when a rationale should be shown,
        // nothing is requested here.
        if (Globals.sdkInt < 30 && ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
            if (Build.VERSION.SDK_INT < 23 || !shouldShowRequestPermissionRationale("android.permission.WRITE_EXTERNAL_STORAGE")) {
                ActivityCompat.requestPermissions(this, arrayOf("android.permission.WRITE_EXTERNAL_STORAGE"), 1024)
            }
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // Lets the storage helper restore its pending request state after recreation.
        Globals.storageHelper.onRestoreInstanceState(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Stores the helper's state before the base class finishes the bundle.
        Globals.storageHelper.onSaveInstanceState(outState)

        super.onSaveInstanceState(outState)
    }
}
