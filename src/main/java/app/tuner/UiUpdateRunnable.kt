package app.tuner

import com.dravovo.gituner2.MainActivity2

/**
 * Modes 0 and 1 save and modes 2 and 3 remove, after a folder was picked through the storage
 * helper. Any other mode throws NullPointerException.
 */
class UiUpdateRunnable(val mode:Int, val target:Any) : Runnable {
    override fun run() {
        when (mode) {
            0, 1 -> MainActivity2.saveSettings((target as MainActivity2))
            2, 3 -> MainActivity2.removeSettings((target as MainActivity2))
            else -> throw NullPointerException()
        }
    }
}
