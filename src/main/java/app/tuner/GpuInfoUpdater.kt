/*
 * Builds a recommendations text from the GPU renderer string, total memory and SDK level, writes
 * it into gpuText, then appends the save, remove, Magisk, privacy and banner controls to
 * rootLayout. The checks run in a fixed order and each match appends its own paragraph, so several
 * warnings can stack. The two closing notes are always added. addView throws if saveButton,
 * removeButton or bannerView already has a parent, so this runs once for a given set of views.
 */
package app.tuner

import android.app.ActivityManager
import android.content.Context
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import com.dravovo.gituner2.MainActivity2

/**
 * This touches views, so it must run on the UI thread. It needs gpuText, rootLayout, saveButton,
 * removeButton and bannerView set beforehand.
 */
class GpuInfoUpdater(private val activity: MainActivity2) : Runnable {
    override fun run() {

        // Starts from the string GpuRenderer stored, or from the default failure text if the
        // renderer has not run.
        var theme = "\n" + "Your GPU is " + AppState.gpuRenderer + ".\n" + "Here are some recommendations :\n"

        if (AppState.gpuRenderer.contains("Adreno")) {
            theme += "\nRecommended to upgrade your driver to V@0615+.\nRefer to XDA forums on how to update your Adreno Drivers.\n"
        }

        // Warn when total RAM is below 4GB
        val am = activity.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val minfo = ActivityManager.MemoryInfo()
        am.getMemoryInfo(minfo)
        // The threshold is decimal. The Int product 4*1000*1000 = 4,000,000 fits, and only the
        // last multiply by a Long gives 4,000,000,000 bytes. A device reporting 3,800,000,000
        // bytes gets the warning.
        if (minfo.totalMem < 4 * 1000 * 1000 * 1000.toLong()) {
            theme += "\nYour ram is too small for Vulkan (below 4GB). If the game hangs during loading and If you are rooted try set up Swap space (2GB or larger) and reduce ZRAM. If you can't do that and the game hangs/crashes disable Vulkan.\n"
        }

        // The model and driver checks are separate ifs. For example, "Adreno (TM) 4xx" with a "3.2
        // V@05" driver gets both the old-GPU line and the old-driver line.
        if (AppState.gpuRenderer.contains("Adreno")) {
            if (AppState.gpuRenderer.contains("Adreno (TM) 1")) {
                theme += "\nYour GPU is too old. Do not enable Vulkan.\n"
            }
            if (AppState.gpuRenderer.contains("Adreno (TM) 2")) {
                theme += "\nYour GPU is too old. Do not enable Vulkan.\n"
            }
            if (AppState.gpuRenderer.contains("Adreno (TM) 3")) {
                theme += "\nYour GPU is too old. Do not enable Vulkan.\n"
            }
            if (AppState.gpuRenderer.contains("Adreno (TM) 4")) {
                theme += "\nYour GPU is too old. Do not enable Vulkan.\n"
            }

            // This is a substring match, so any V@06xx driver, V@0615 included, gets this line
            // along with the earlier upgrade hint.
            if (AppState.gpuRenderer.contains("3.2 V@06")) {
                theme += "\nVulkan is not recommended. If you have issues or crashes with Vulkan you need to remove settings or resave with Vulkan disabled.\n"
            }
            if (AppState.gpuRenderer.contains("3.2 V@05")) {
                theme += "\nYour GPU driver is too old. Do not enable Vulkan.\n"
            }
            if (AppState.gpuRenderer.contains("3.2 V@04")) {
                theme += "\nYour GPU driver is too old. Do not enable Vulkan.\n"
            }
            if (AppState.gpuRenderer.contains("3.2 V@4")) {
                theme += "\nYour GPU driver is too old. Do not enable Vulkan.\n"
            }
            if (AppState.gpuRenderer.contains("3.2 V@3")) {
                theme += "\nYour GPU driver is too old. Do not enable Vulkan.\n"
            }
            if (AppState.gpuRenderer.contains("3.2 V@2")) {
                theme += "\nYour GPU driver is too old. Do not enable Vulkan.\n"
            }
            if (AppState.gpuRenderer.contains("3.2 V@1")) {
                theme += "\nYour GPU driver is too old. Do not enable Vulkan.\n"
            }
        } else {
            // For non-Adreno renderers, the vendor checks are independent of the GL version chain
            // below them.
            if (AppState.gpuRenderer.contains("PowerVR")) {
                theme += "\nAccording to user feedbacks, some PowerVR phones tends to crash or lock up the phone. If it crashes simply press Remove Settings or Save with Vulkan Disabled.\n"
            }
            if (AppState.gpuRenderer.contains("Mali")) {
                theme += "\nWe don't know how Vulkan runs on Mali phones. If it crashes simply press Remove Settings or Save with Vulkan Disabled.\n"
            }
            // This is an else-if chain, so at most one of the three lines is added. A renderer
            // reporting OpenGL ES 3.2 matches none of them.
            if (AppState.gpuRenderer.contains("OpenGL ES 2.0")) {
                theme += "\nYour GPU is too old. If Vulkan crashes, Remove Settings or Save with Vulkan Disabled.\n"
            } else if (AppState.gpuRenderer.contains("OpenGL ES 3.1")) {
                theme += "\nYour GPU is too old. If Vulkan crashes, Remove Settings or Save with Vulkan Disabled.\n"
            } else if (AppState.gpuRenderer.contains("OpenGL ES 3.0")) {
                theme += "\nYour GPU is too old. If Vulkan crashes, Remove Settings or Save with Vulkan Disabled.\n"
            }
        }

        theme += "\nNote that if the game updates. Rerun this tool since it updates the definition file.\n"
        theme += "If Vulkan doesn't work, be sure to try again after new major game update maybe they fixed it for your device.\n"

        // API level 30 is Android 11, which matches the text.
        if (AppState.sdkInt >= 30) {
            theme += "\nYou are running Android 11+. Please select the Android folder when asked to allow us access to the game's configuration file.\n"
        }

        // Throws if gpuText or rootLayout is still null.
        AppState.gpuText!!.text = theme
        AppState.rootLayout!!.addView(AppState.saveButton)
        AppState.rootLayout!!.addView(AppState.removeButton)

        // The Magisk and privacy buttons are created new on each run, while save and remove are
        // reused from AppState.
        val magiskButton = Button(activity)
        magiskButton.text = "Magisk Modules"

        magiskButton.setOnClickListener(MagiskModulesListener(activity))
        AppState.rootLayout!!.addView(magiskButton)

        val privacyButton2 = Button(activity)
        privacyButton2.text = "Privacy Settings";

        privacyButton2.setOnClickListener(PrivacySettingsListener(activity));
        AppState.rootLayout!!.addView(privacyButton2);

        // The banner gets its own centered vertical wrapper. It is added last, so it sits below
        // every button.
        val adLayout = LinearLayout(activity)
        adLayout.gravity = Gravity.CENTER
        adLayout.orientation = LinearLayout.VERTICAL
        adLayout.addView(AppState.bannerView)

        AppState.rootLayout!!.addView(adLayout)
    }
}
