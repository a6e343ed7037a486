/*
 * Timer task that waits, checking Globals.adsReady each second, then runs removeSettings on the UI
 * thread through RemoveSettingsRunnable with mode 0.
 */
package com.dravovo.gituner2

import app.gituner.core.Globals

import java.util.TimerTask

class DelayedRemoveTaskFromPicker(val activity: MainActivity2) : TimerTask() {
    override fun run() {
        while (!Globals.adsReady) {
            Thread.sleep(1000)
        }
        activity.runOnUiThread(RemoveSettingsRunnable(0, activity))
    }
}
