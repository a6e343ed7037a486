/*
 * Timer task that runs removeSettings on the UI thread immediately, without waiting for ads.
 */
package com.dravovo.gituner2

import java.util.TimerTask

class ImmediateRemoveTaskFromPicker(val activity: MainActivity2) : TimerTask() {
    override fun run() {
        activity.runOnUiThread(RemoveSettingsRunnable(1, activity))
    }
}
