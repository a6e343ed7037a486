/*
 * Stores a message and shows it, with a leading space, in statusText. It must run on the UI thread
 * while statusText is non-null.
 */
package app.tuner

import com.dravovo.gituner2.MainActivity2

class StatusTextSetter(private val message: String) : (MainActivity2) -> Unit {
    override fun invoke(activity: MainActivity2) {
        AppState.statusMessage = message
        AppState.statusText!!.text = " " + AppState.statusMessage
    }
}
