package io.evbenor.core.listeners

import io.evbenor.core.controllers.Permission

/**
 * This single method has no default body, so every implementer must provide it.
 */
interface DytePermissionEventsListener {
    /**Callback for when there is an update in the permissions being used.*/
    fun onPermissionsUpdated(permissions: List<Permission>)
}
