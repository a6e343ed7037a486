package app.permission

/**
 * Bundles the per-permission outcomes a callback receives as one result.
 */
class PermissionResult(val permissions: List<Permission>)
