/*
 * Sets the Vulkan box from the confirmation choice: Yes keeps it ticked, No unticks it, and any
 * other button leaves it unchanged.
 */
package com.dravovo.gituner2

import android.content.DialogInterface
import android.widget.CheckBox

class VulkanDialogListener(val box: CheckBox) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (which) {
            DialogInterface.BUTTON_POSITIVE -> {
                // Yes button clicked
                box.isChecked = true
            }
            DialogInterface.BUTTON_NEGATIVE -> {
                // No button clicked
                box.isChecked = false
            }
        }
    }
}
