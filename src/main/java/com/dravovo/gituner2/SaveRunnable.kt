/*
 * Runnable that calls MainActivity2.saveSettings on the given activity; modes 0 to 3 all make that
 * call, any other value throws NullPointerException. UI thread only.
 */
package com.dravovo.gituner2

class SaveRunnable(val mode:Int, val target:Any) : Runnable {
    override fun run() {
        when (mode) {
            0 -> MainActivity2.saveSettings((target as MainActivity2))
            1 -> MainActivity2.saveSettings((target as MainActivity2))
            2 -> MainActivity2.saveSettings((target as MainActivity2))
            3 -> MainActivity2.saveSettings((target as MainActivity2))
            else -> throw NullPointerException()
        }
    }
}
