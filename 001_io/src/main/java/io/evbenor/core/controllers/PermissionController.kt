/*
 * Requests camera and microphone permissions through the platform permission utilities and reports
 * a single granted or denied outcome through callbacks. Both public askPermissions overloads
 * suspend the caller and resume it from those callbacks, and both go through _askPermissions. That
 * method rebuilds the shared _permissions list and resets isNotified, then tries one combined
 * platform request. If the platform reports it did not handle that request, it asks for each
 * permission separately and merges the answers in a local function. Each new request overwrites
 * the shared list and flag.
 */
package io.evbenor.core.controllers

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class PermissionController(controller: IControllerContainer) :
    BaseController(controller), IPermissionController {

    /**
     * Returns a copy, so callers cannot change the list that was handed to the platform request.
     */
    override val permissions: List<Permission>
        get() = _permissions.toList()

    private val _permissions = ArrayList<Permission>()
    // Ensures only the first result of a request reaches the caller
    private var isNotified = false

    override fun init() {
        super.init()
    }

    override fun isPermissionGrated(permissionType: PermissionType): Boolean {
        val permission = Permission(permissionType, false)
        // Checks the type directly with the platform utilities instead of reading the tracked
        // list, so the answer reflects the platform's current state.
        return controllerContainer.platformUtilsProvider.permissionUtils.isPermissionGranted(permission)
    }

    override suspend fun askPermissions(
        audioEnabled: Boolean,
        videoEnabled: Boolean,
        onPermissionGranted: () -> Unit,
        onPermissionDenied: () -> Unit
    ) {
        // The user callback runs before resume, so it finishes before the suspended caller
        // continues.
        return suspendCoroutine { continuation ->
            _askPermissions(audioEnabled, videoEnabled, {
                onPermissionGranted()
                continuation.resume(Unit)
            }, {
                onPermissionDenied()
                continuation.resume(Unit)
            })
        }
    }

    override suspend fun askPermissions(audioEnabled: Boolean, videoEnabled: Boolean): Boolean {
        // Turns the outcome into a result: true when granted, false when denied.
        return suspendCoroutine { continuation ->
            _askPermissions(audioEnabled, videoEnabled, {
                continuation.resume(true)
            }, {
                continuation.resume(false)
            })
        }
    }
    
    private fun _askPermissions(
        audioEnabled: Boolean,
        videoEnabled: Boolean,
        onPermissionGranted: () -> Unit,
        onPermissionDenied: () -> Unit
    ) {
        // Cleared so the new request can notify its caller once.
        isNotified = false
        // Camera is added before microphone; when both flags are false the list stays empty.
        val permissionsToAsk = ArrayList<PermissionType>().apply {
            if (videoEnabled) {
                add(PermissionType.CAMERA)
            }

            if (audioEnabled) {
                add(PermissionType.MICROPHONE)
            }
        }

        // Replaces the previous request's entries, so permissions only shows the latest request.
        _permissions.clear()
        permissionsToAsk.forEach {
            _permissions.add(
                Permission(it, false)
            )
        }

        // The isNotified checks let at most one of these callbacks reach the caller per request,
        // even if the platform calls them more than once.
        val isHandled = controllerContainer.platformUtilsProvider.permissionUtils.askPermissions(
            _permissions,
            onPermissionsGranted = {
                if (!isNotified) {
                    onPermissionGranted()
                    isNotified = true
                }
            },
            onPermissionsDenied = {
                if (!isNotified) {
                    onPermissionDenied()
                    isNotified = true
                }
            }
        )

        // When the combined request reports it was not handled, each permission type is asked for
        // separately.
        if (!isHandled) {
            // Null means that type has not answered yet.
            var microphoneGranted: Boolean? = null
            var cameraGranted: Boolean? = null

            // Reports the combined result once every requested permission has answered
            fun handleAskResult() {
                // Example: both enabled, the microphone answers true first while the camera is
                // still null, so it returns; when the camera later answers false, it reports
                // denied.
                if (audioEnabled) {
                    if (videoEnabled) {
                        if (microphoneGranted == null || cameraGranted == null) {
                           return 
                        }
                        
                        if (microphoneGranted == true && cameraGranted == true) {
                            onPermissionGranted()
                        } else {
                            onPermissionDenied()
                        }
                    } else {
                        // With video off, only the microphone answer is awaited.
                        if (microphoneGranted != null) {
                            if (microphoneGranted == true) {
                                onPermissionGranted()
                            } else {
                                onPermissionDenied()
                            }
                        }
                    }
                } else if (videoEnabled) {
                    if (cameraGranted != null) {
                        if (cameraGranted == true) {
                            onPermissionGranted()
                        } else {
                            onPermissionDenied()
                        }
                    }
                } else {
                    // When nothing was requested, the outcome is denied.
                    onPermissionDenied()
                }
            }
            
            // Each enabled type starts its own request. Answers may arrive in either order, and
            // handleAskResult waits for all requested ones.
            if (audioEnabled || videoEnabled) {
                if (audioEnabled) {
                    controllerContainer.platformUtilsProvider.permissionUtils.askAudioPermissions(
                        onPermissionsGranted = {
                            microphoneGranted = true
                            handleAskResult()
                        },
                        onPermissionsDenied = {
                            microphoneGranted = false
                            handleAskResult()
                        }
                    )
                }
                
                if (videoEnabled) {
                    controllerContainer.platformUtilsProvider.permissionUtils.askCameraPermissions(
                        onPermissionsGranted = {
                            cameraGranted = true
                            handleAskResult()
                        },
                        onPermissionsDenied = {
                            cameraGranted = false
                            handleAskResult()
                        }
                    )
                }
            } else {
                // No type was requested, so the result is reported at once, which resolves to
                // denied.
                handleAskResult()
            }
        }
    }
}
