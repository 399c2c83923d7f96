/*
 * Declares the platform services the core needs: clock and UUID values, main and IO thread
 * dispatch, and permission results reported per PermissionType through separate granted and denied
 * callbacks. It also covers time formatting and differences between string timestamps, file
 * reading, crash listening, OS and device description, auth-token decoding and URL encoding.
 * Android objects are returned as Any.
 */
package io.evbenor.core.platform

import io.evbenor.core.controllers.PermissionType

internal interface IDytePlatformUtils {
    val currentTime: Long
    val uuid: String
    fun runOnMainThread(block: (() -> Unit))
    fun runOnIoThread(block: (() -> Unit))

    fun askPermissions(
        onPermissionGranted: (permissionType: PermissionType) -> Unit,
        onPermissionsDenied: (permissionType: PermissionType) -> Unit
    )

    fun printThread(desc: String? = null)

    fun getAndroidApplicationContext(): Any

    fun getActivity(): Any

    fun getDiff(startTime: String, endTime: String): String

    fun getUtcTimeNow(): String

    fun getUserDisplayableTime(time: Long): String

    fun getFileContent(filePath: String): ByteArray

    fun listenForCrashes()

    fun getOsName(): String

    fun getOsVersion(): String

    fun getDeviceInfo(): String

    fun decodeAuthToken(authToken: String): String?

    fun getUrlEncodedString(stringToEncode: String): String
}
