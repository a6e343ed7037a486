/*
 * Receives the outcome of a request: a result, a rationale prompt, or the denied permissions.
 */
package app.permission

interface PermissionCallback {

    fun deliverResult(result: PermissionResult, fromCache: Boolean)

    fun showRationale(request: PermissionRequest)

    fun onPermissionsDenied(permissions: List<Permission>)

}
