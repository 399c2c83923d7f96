/*
 * Declares permission checks and requests, where a request reports its outcome through a pair of
 * callbacks.
 */
package io.evbenor.core.platform

import io.evbenor.core.controllers.Permission

interface IDytePlatformPermissionUtils {
    fun isPermissionGranted(permission: Permission): Boolean

    fun arePermissionsGranted(permissions: List<Permission>): Boolean
    /**
     * The camera-only and audio-only defaults return false without asking or calling either
     * callback; the Android implementation shown does not override them, so only askPermissions
     * prompts there.
     */
    fun askCameraPermissions(
        onPermissionsGranted: () -> Unit,
        onPermissionsDenied: () -> Unit
    ): Boolean {
        return false
    }

    fun askAudioPermissions(
        onPermissionsGranted: () -> Unit,
        onPermissionsDenied: () -> Unit
    ): Boolean {
        return false
    }

    fun askPermissions(
        permissions: List<Permission>,
        onPermissionsGranted: () -> Unit,
        onPermissionsDenied: () -> Unit,
    ): Boolean
}
