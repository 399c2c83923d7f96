/*
 * Pairs a permission type with whether it is currently granted.
 */
package io.evbenor.core.controllers

data class Permission(
        val type: PermissionType,
        var isGranted: Boolean
)
