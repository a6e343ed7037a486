/*
 * Asks for confirmation before opening an external page through a VIEW intent. Only the Yes button
 * starts the activity; No just lets the dialog close.
 */
package app.tuner

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import com.dravovo.gituner2.MainActivity2

class MagiskModulesListener(private val activity: MainActivity2) : View.OnClickListener {
    override fun onClick(v: View) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://pages.example/magiskgenshin.html"))
        val listener = OpenLinkDialogListener(activity, intent)

        // One listener instance handles both buttons and tells them apart by the which value.
        AlertDialog.Builder(activity).setMessage("This will open a page hosted in Github. This page is only useful for rooted users. Are you sure you want to do that?").setPositiveButton("Yes", listener)
                .setNegativeButton("No", listener).show()
    }

    /**
     * Keeps the activity and intent it is given, assigned in its secondary constructor.
     */
    private class OpenLinkDialogListener : DialogInterface.OnClickListener {
        override fun onClick(dialogInterface: DialogInterface?, which: Int) {
            when (which) {
                // startActivity throws ActivityNotFoundException if no installed app handles the
                // VIEW intent.
                DialogInterface.BUTTON_POSITIVE -> activity.startActivity(intent)
            }
        }

        constructor(activity: MainActivity2, intent: Intent) {
            this.activity = activity
            this.intent = intent
        }

        private val activity: MainActivity2
        private val intent: Intent
    }
}
