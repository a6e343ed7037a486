/*
 * Switches to MainActivity's privacy screen. It sets MainActivity.proceeded before starting that
 * activity, then finishes this one.
 */
package app.tuner

import android.content.Intent
import android.view.View
import com.dravovo.gituner2.MainActivity
import com.dravovo.gituner2.MainActivity2

class PrivacySettingsListener(private val activity: MainActivity2) : View.OnClickListener {
    override fun onClick(v: View) {
        MainActivity.proceeded = true;
        val intent = Intent(activity.baseContext, MainActivity::class.java)
        activity.startActivity(intent)
        // Finishing removes this screen, so Back does not return to it.
        activity.finish();
    }
}
