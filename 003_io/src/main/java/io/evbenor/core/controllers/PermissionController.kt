/*
 * Keeps the permission types from the latest request, each with a granted flag, and passes the
 * request to the platform utilities. The platform callbacks set those flags by type.
 * askPermissions must run first, because the queries and processPermissionForSelf only read that
 * list. processPermissionForSelf then copies the camera and microphone flags onto the self
 * participant.
 */
package io.evbenor.core.controllers

class PermissionController(controller: IControllerContainer) : BaseController(controller),
    IPermissionController {
    private val _permissions = arrayListOf<Permission>()
    /**
     * Set after the first result reaches the caller and cleared on each askPermissions call, so later
     * grant or denial results of that request only update the list.
     */
    private var isNotified = false

    /**
     * Each read returns a new list, but its Permission elements are the same objects the callbacks
     * update.
     */
    override val permissions: List<Permission>
        get() = _permissions.toList()

    override fun init() {
    }

    override fun isPermissionGrated(permissionType: PermissionType): Boolean {
        val permission = _permissions.find { it.type == permissionType }
        // A type that was not in the latest request counts as not granted.
        return permission?.isGranted ?: false
    }

    override fun askPermissions(
        list: List<PermissionType>,
        onPermissionGranted: () -> Unit,
        onPermissionDenied: () -> Unit
    ) {
        // Each call drops the previous request's results, and every asked type starts as not
        // granted until a callback reports it.
        _permissions.clear()
        isNotified = false
        list.forEach {
            _permissions.add(Permission(it, false))
        }

        controllerContainer.platformUtilsProvider.platformUtils.askPermissions(
            {
                // Throws if the platform reports a type that was not in this request.
                val permission = requireNotNull(_permissions.find { item -> item.type == it })
                permission.isGranted = true
                // Example: if CAMERA is granted first and MICROPHONE is then denied, only
                // onPermissionGranted runs, though MICROPHONE's flag still becomes false.
                if (!isNotified) {
                    onPermissionGranted()
                    isNotified = true
                }
            },
            {
                val permission = requireNotNull(_permissions.find { item -> item.type == it })
                permission.isGranted = false
                if (!isNotified) {
                    onPermissionDenied()
                    isNotified = true
                }
            }
        )
    }

    /**
     * This is true on an empty list, so it reports granted before any request or after an empty
     * one.
     */
    override fun arePermissionsGranted(): Boolean =
        _permissions.all {
            it.isGranted
        }

    override fun processPermissionForSelf() {
        for (permission in _permissions) {
            // STORAGE and any other type leave the self participant unchanged.
            when (permission.type) {
                PermissionType.CAMERA -> {
                    controllerContainer.selfController.self._cameraPermissionGranted = permission.isGranted
                }

                PermissionType.MICROPHONE -> {
                    controllerContainer.selfController.self._microphonePermissionGranted = permission.isGranted
                }

                else -> {}
            }
        }
    }
}
