/*
 * Dialog button action that opens the system folder picker for the remove route, with the result
 * reaching onActivityResult as request 43. Mode 0 starts in the target package's files folder,
 * mode 1 in Android/data, any other mode throws NullPointerException, and target must be a
 * MainActivity2.
 */
package com.dravovo.gituner2

import android.content.Intent
import android.provider.DocumentsContract

import com.afollestad.materialdialogs.MaterialDialog

class OpenRemoveFolderPickerAction(val mode:Int, val target:Any) : (MaterialDialog) -> Unit {
    override fun invoke(dialog: MaterialDialog) {
        var loc = "primary:Android/data"

        if (mode == 0) {
            loc = "primary:Android/data/com.miHoYo.GenshinImpact/files"
        } else if (mode != 1) {
            throw NullPointerException()
        }

        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE).putExtra("android.provider.extra.INITIAL_URI", DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", loc))
        (target as MainActivity2).startActivityForResult(intent, 43)
    }

}
