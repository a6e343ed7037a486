/*
 * Timer task that hands saveSettings to the UI thread immediately, skipping the ad wait.
 */
package com.dravovo.gituner2

import java.util.TimerTask

class ImmediateSaveTask(val activity: MainActivity2) : TimerTask() {
    override fun run() {
        activity.runOnUiThread(SaveRunnable(1, activity))
    }
}
