/*
 * Replaces the activity's content with Globals.scrollView; it must run on the UI thread after
 * onCreate has built that view.
 */
package com.dravovo.gituner2

import app.gituner.core.Globals

class ShowContentRunnable(val activity: MainActivity2) : Runnable {
    override fun run() {
        activity.setContentView(Globals.scrollView)
    }
}
