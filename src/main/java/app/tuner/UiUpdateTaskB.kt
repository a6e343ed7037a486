/*
 * A timer task that posts UiUpdateRunnable with mode 3 to the UI thread when it fires.
 */
package app.tuner

import com.dravovo.gituner2.MainActivity2
import java.util.TimerTask

class UiUpdateTaskB(private val activity: MainActivity2) : TimerTask() {

    override fun run() {
        activity.runOnUiThread(UiUpdateRunnable(3, activity))
    }
}
