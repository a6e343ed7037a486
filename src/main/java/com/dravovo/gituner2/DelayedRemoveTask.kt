/*
 * Timer task that polls Globals.adsReady once per second on its own thread, then runs saveSettings
 * on the UI thread through SaveRunnable.
 */
package com.dravovo.gituner2

import app.gituner.core.Globals

import java.util.TimerTask

class DelayedRemoveTask(val activity: MainActivity2) : TimerTask() {
    override fun run() {
        while (!Globals.adsReady) {
            Thread.sleep(1000)
        }
        activity.runOnUiThread(SaveRunnable(2, activity))
    }
}
