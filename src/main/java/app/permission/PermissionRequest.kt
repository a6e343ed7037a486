package app.permission

/**
 * One action a caller triggers to start a permission request.
 */
interface PermissionRequest {
    fun execute()
}
