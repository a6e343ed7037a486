package com.dravovo.gituner2

import app.gituner.core.VersionResultCallback

import java.net.URL

// Runs in the background: fetches the latest version string and hands it to the UI thread.
object VersionCheckTask : (g.a.a.a<MainActivity2>) -> Unit {
    /**
     * Does a blocking network read, so it runs off the UI thread, and read errors are not caught
     * here. If the activity is gone, the result is dropped.
     */
    override operator fun invoke(context: g.a.a.a<MainActivity2>) {
        val heheboi = URL("https://tuner.example/gituner/version")
        val output = heheboi.readText()
        val json = VersionResultCallback(output)
        val activity = context.a.get()
        if (activity != null) {
            // Runs the callback directly when already on that thread, and posts it otherwise.
            if (g.a.a.g_2.b == Thread.currentThread()) {
                json(activity)
            } else {
                g.a.a.g_2.a.post(g.a.a.e_2(json, activity))
            }
        }
    }
}
