/*
 * Runnable that calls MainActivity2.removeSettings on the given activity; modes 0 to 3 all lead to
 * that call and any other value throws NullPointerException. Run it on the UI thread.
 */
package com.dravovo.gituner2

class RemoveSettingsRunnable(val mode:Int, val target:Any) : Runnable {
    override fun run() {
        when (mode) {
            0 -> MainActivity2.removeSettings((target as MainActivity2))
            1 -> MainActivity2.removeSettings((target as MainActivity2))
            2 -> MainActivity2.removeSettings((target as MainActivity2))
            3 -> MainActivity2.removeSettings((target as MainActivity2))
            else -> throw NullPointerException()
        }
    }
}
