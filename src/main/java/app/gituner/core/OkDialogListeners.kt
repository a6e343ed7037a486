package app.gituner.core

import android.content.DialogInterface

/**
 * OK button of the "Config has been Saved" dialog: closes it.
 */
object OkDialogListenerA : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
    }
}

/**
 * OK button of the "Config has been removed" dialog: closes it.
 */
object OkDialogListenerB : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
    }
}
