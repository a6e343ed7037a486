/*
 * Checks a set of runtime permissions against the activity and either reports them all granted or
 * moves on to asking for them. execute() only checks: if any permission is missing, it hands this
 * helper to the callback's showRationale. requestPermissions() is the step that launches the
 * system dialog, through the launcher registered during construction. Both methods report an
 * all-granted result with fromCache false and launch nothing when every permission is already
 * held.
 */
package app.permission

import android.app.Activity
import android.content.pm.PackageManager
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat

class PermissionHelper(val activity: Activity, val permissions: Array<String>, requestCode: Int?, val callback: PermissionCallback) : PermissionRequest {

    /**
     * Null when the activity is not a ComponentActivity. Registration runs in the initializer, so
     * the helper has to be built before the activity reaches the started state, or
     * registerForActivityResult throws.
     */
    val permissionLauncher: ActivityResultLauncher<Array<String>>? = (activity as? ComponentActivity)?.registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions(),
        PermissionResultHandler(this)
    )

    override fun execute() {
        val allGranted = permissions.all {
            ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED
        }

        // A single missing permission is enough to take the rationale path.
        if (!allGranted) {
            callback.showRationale(this)
        }
        else {
            val permissionXs = permissions.map { Permission(it, true, false) }
            val result = PermissionResult(permissionXs)
            this.callback.deliverResult(result, false)
        }
    }

    fun requestPermissions() {
        var alreGranted = true

        for (p in permissions)
        {
            val curraccess = ContextCompat.checkSelfPermission(activity, p);
            if (curraccess != PackageManager.PERMISSION_GRANTED)
            {
                alreGranted = false;
                break;
            }
        }

        if (alreGranted)
        {
            val permissionsx = permissions.map { Permission(it, true, false) }
            val resultx = PermissionResult(permissionsx)
            this.callback.deliverResult(resultx, false)
            return;
        }

        // With no launcher there is no way to ask, so this throws instead of returning quietly.
        if (this.permissionLauncher == null) {
            throw IllegalStateException("Request code hasn't been set yet")
        }
        this.permissionLauncher?.launch(permissions)
    }
}
