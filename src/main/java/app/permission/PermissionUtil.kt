/*
 * Starts a request directly. The request must be a PermissionHelper, or the cast throws.
 */
package app.permission

object PermissionUtil {

    fun runRequest(callback: PermissionCallback, request: PermissionRequest) {
        (request as PermissionHelper).requestPermissions()
    }
}
