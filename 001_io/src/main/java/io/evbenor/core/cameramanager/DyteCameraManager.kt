/*
 * Lists the device's cameras through the camera2 CameraManager and tags each one FRONT, REAR or
 * EXTERNAL according to its lens facing. The system service is fetched once at construction, and
 * each call to getCameraDevices queries it again and builds a new list in cameraIdList order.
 */
package io.evbenor.core.cameramanager

import android.content.Context
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import io.evbenor.core.models.DyteVideoDevice
import io.evbenor.core.models.VideoDeviceType

class DyteCameraManager(context: Context) {
    private val context: Context = context
    val cameraManager = this.context.getSystemService(Context.CAMERA_SERVICE) as CameraManager

    fun getCameraDevices(): List<DyteVideoDevice> {
        val videoDevices = ArrayList<DyteVideoDevice>()

        // Exceptions thrown by the camera2 calls are not caught here and propagate to the caller.
        for (cameraID in cameraManager.cameraIdList) {
            val characteristics = cameraManager.getCameraCharacteristics(cameraID)
            // Cameras whose LENS_FACING is null, or whose facing matches none of the three cases
            // below, are left out.
            val lensFacing = characteristics[CameraCharacteristics.LENS_FACING]
            if (lensFacing != null) {
                when (lensFacing) {
                    CameraCharacteristics.LENS_FACING_FRONT -> {
                        videoDevices.add(DyteVideoDevice(cameraID, VideoDeviceType.FRONT))
                    }

                    CameraCharacteristics.LENS_FACING_BACK -> {
                        videoDevices.add(DyteVideoDevice(cameraID, VideoDeviceType.REAR))
                    }

                    CameraCharacteristics.LENS_FACING_EXTERNAL -> {
                        videoDevices.add(DyteVideoDevice(cameraID, VideoDeviceType.EXTERNAL))
                    }
                }
            }
        }

        // The list is empty when the system reports no cameras.
        return videoDevices
    }
}
