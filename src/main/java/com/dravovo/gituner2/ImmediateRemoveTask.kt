/*
 * Timer task that hands saveSettings to the UI thread at once, with no wait for ads.
 */
package com.dravovo.gituner2

import java.util.TimerTask

class ImmediateRemoveTask(val activity: MainActivity2) : TimerTask() {
    override fun run() {
        activity.runOnUiThread(SaveRunnable(3, activity))
    }
}
