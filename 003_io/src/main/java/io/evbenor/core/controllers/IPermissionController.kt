/*
 * Tracks device permissions and requests missing ones, reporting the outcome through callbacks.
 */
package io.evbenor.core.controllers

internal interface IPermissionController {
    val permissions: List<Permission>
    fun arePermissionsGranted(): Boolean
    fun isPermissionGrated(permissionType: PermissionType): Boolean
    fun processPermissionForSelf()
    /**
     * Asynchronous in shape: the outcome arrives through exactly one of the two callbacks rather
     * than a return value.
     */
    fun askPermissions(
        permissionTypes: List<PermissionType>,
        onPermissionGranted: () -> Unit,
        onPermissionDenied: () -> Unit
    )
}
