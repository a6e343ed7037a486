/*
 * Timer task that calls removeSettings on the UI thread straight away, with no ad wait.
 */
package com.dravovo.gituner2

import java.util.TimerTask

class ImmediateRemoveTaskAlt(val activity: MainActivity2) : TimerTask() {
    override fun run() {
        activity.runOnUiThread(RemoveSettingsRunnable(3, activity))
    }
}
