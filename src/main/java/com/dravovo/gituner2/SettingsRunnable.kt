/*
 * Runnable used by the picker-result timers: mode 0 saves, modes 1 and 2 remove, and any other
 * value throws NullPointerException. UI thread only.
 */
package com.dravovo.gituner2

class SettingsRunnable(val mode:Int, val target:Any) : Runnable {
    override fun run() {
        when (mode) {
            0 -> MainActivity2.saveSettings((target as MainActivity2))
            1 -> MainActivity2.removeSettings((target as MainActivity2))
            2 -> MainActivity2.removeSettings((target as MainActivity2))
            else -> throw NullPointerException()
        }
    }
}
