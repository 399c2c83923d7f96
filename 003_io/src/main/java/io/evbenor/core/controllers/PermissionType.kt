/*
 * Lists the permission kinds that can be requested, each with a display label.
 */
package io.evbenor.core.controllers

enum class PermissionType(val displayName: String) {
    CAMERA("Camera"),
    MICROPHONE("Mic"),
    STORAGE("Storage")
}
