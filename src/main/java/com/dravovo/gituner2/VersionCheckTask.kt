/*
 * Fetches the text at Globals.versionUrl and gives it to VersionResultCallback on the main thread,
 * but only while the activity still exists.
 */
package com.dravovo.gituner2

import android.os.Handler
import android.os.Looper
import app.gituner.core.Globals
import app.gituner.core.VersionResultCallback
import org.jetbrains.anko.AnkoAsyncContext

import java.net.URL

// Runs in the background: fetches the latest version string and hands it to the UI thread.
object VersionCheckTask : (AnkoAsyncContext<MainActivity2>) -> Unit {
    override operator fun invoke(context: AnkoAsyncContext<MainActivity2>) {
        val url = URL(Globals.versionUrl)
        // readText blocks until the whole body arrives, so this must stay off the main thread.
        val output = url.readText()
        val callback = VersionResultCallback(output)
        // The weak reference lets the activity be collected in the meantime; a null result drops
        // the callback.
        val activity = context.weakRef.get()
        if (activity != null) {
            // Runs the callback directly when already on the main thread, otherwise posts it to
            // the main looper.
            if (Looper.getMainLooper().thread == Thread.currentThread()) {
                callback(activity)
            } else {
                Handler(Looper.getMainLooper()).post { callback(activity) }
            }
        }
    }
}
