package app.tuner

import com.dravovo.gituner2.MainActivity2
import java.util.TimerTask

class AdsReadyUiTaskB(private val activity: MainActivity2) : TimerTask() {

    override fun run() {
        // This blocks the Timer thread, polling once per second until adsReady is set, then
        // posts mode 2.
        while (!AppState.adsReady)
        {
            Thread.sleep(1000)
        }

        activity.runOnUiThread(UiUpdateRunnable(2, activity))
    }
}
