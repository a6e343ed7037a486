/*
 * Carries the granted and show-rationale flags for one requested permission.
 */
package app.permission

class Permission(permission: String, val granted: Boolean, val shouldShowRationale: Boolean)
