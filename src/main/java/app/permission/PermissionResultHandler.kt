/*
 * Turns the launcher's answer into one outcome for the helper's callback: the full result, marked
 * as not cached, when every permission is granted, otherwise only the denied entries.
 */
package app.permission

import androidx.activity.result.ActivityResultCallback
import androidx.core.app.ActivityCompat

/**
 * Receives the answer of PermissionHelper's launcher. Builds one Permission per requested
 * permission, in request order.
 */
class PermissionResultHandler(private val helper: PermissionHelper) : ActivityResultCallback<Map<String, Boolean>> {
    override fun onActivityResult(result: Map<String, Boolean>) {
        val permissions = helper.permissions.map {
            // A permission absent from the map counts as denied, because only an explicit true
            // passes.
            Permission(it, result[it] == true, ActivityCompat.shouldShowRequestPermissionRationale(helper.activity, it))
        }
        if (permissions.all { it.granted }) {
            helper.callback.deliverResult(PermissionResult(permissions), false)
        } else {
            helper.callback.onPermissionsDenied(permissions.filter { !it.granted })
        }
    }
}
