/*
 * Timer task that polls Globals.adsReady each second off the UI thread, then calls removeSettings
 * on the UI thread through RemoveSettingsRunnable.
 */
package com.dravovo.gituner2

import app.gituner.core.Globals

import java.util.TimerTask

class DelayedRemoveTaskAlt(val activity: MainActivity2) : TimerTask() {
    override fun run() {
        while (!Globals.adsReady) {
            Thread.sleep(1000)
        }
        activity.runOnUiThread(RemoveSettingsRunnable(2, activity))
    }
}
