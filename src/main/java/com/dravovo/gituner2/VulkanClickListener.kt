/*
 * Click listener for the Vulkan box: when a click leaves the box ticked, it shows a confirmation
 * dialog that cannot be dismissed without a button, and VulkanDialogListener sets the final state.
 * Unticking needs no confirmation.
 */
package com.dravovo.gituner2

import android.app.AlertDialog
import android.view.View
import android.widget.CheckBox

class VulkanClickListener(val box: CheckBox, val activity: MainActivity2) : View.OnClickListener {
    override fun onClick(v: View?) {
        val dialogListener = VulkanDialogListener(box)
        // Handle Vulkan Unstable
        if (box.isChecked) {
            // Both buttons share one listener, which tells them apart by the which value.
            val dialogBuilder = AlertDialog.Builder(activity)
            dialogBuilder.setMessage("There are high chance that the game will be unstable or even crashes. Uninstalling the app DOES NOT REMOVE the configuration, you need to resave with Vulkan disabled. Are you sure you want to enable Vulkan?")
                .setPositiveButton("Yes", dialogListener)
                .setNegativeButton("No", dialogListener)
                .setCancelable(false)
                .show()
        }
    }
}
