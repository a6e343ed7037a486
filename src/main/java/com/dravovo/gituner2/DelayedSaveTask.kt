/*
 * Waits off the UI thread until Globals.adsReady is true, checking each second, then runs
 * saveSettings on the UI thread.
 */
package com.dravovo.gituner2

import app.gituner.core.Globals

import java.util.TimerTask

class DelayedSaveTask(val activity: MainActivity2) : TimerTask() {
    override fun run() {
        while (!Globals.adsReady) {
            Thread.sleep(1000)
        }
        activity.runOnUiThread(SaveRunnable(0, activity))
    }
}
