/*
 * Declares checks and requests for device permissions. askPermissions has two forms: one reports
 * the outcome through callbacks, and the other returns a Boolean. Both forms suspend.
 */
package io.evbenor.core.controllers

interface IPermissionController {

    val permissions: List<Permission>
    fun isPermissionGrated(permissionType: PermissionType): Boolean
    suspend fun askPermissions(
        audioEnabled: Boolean,
        videoEnabled: Boolean,
        onPermissionGranted: () -> Unit,
        onPermissionDenied: () -> Unit
    )

    suspend fun askPermissions(
        audioEnabled: Boolean,
        videoEnabled: Boolean,
    ): Boolean
}
