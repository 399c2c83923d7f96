/*
 * Declares the platform services the shared core relies on: time and identifiers, device and OS
 * details, file reading, URL encoding, auth token decoding, crash listening and thread dispatch.
 * Values typed Any must be cast by the caller.
 */
package io.evbenor.core.platform

import android.net.Uri

/**
 * Android-typed returns are given as Any; callers cast them.
 */
interface IDytePlatformUtils {
    fun getCurrentTime(): Long
    val uuid: String
    fun printThread(desc: String? = null)
    fun getAndroidApplicationContext(): Any
    fun getActivity(): Any
    fun getDiff(startTime: String, endTime: String): String
    val utcTimeNow: String
    fun getUserDisplayableTime(time: Long): String
    fun getFileContent(filePath: String): ByteArray
    fun listenForCrashes()
    fun getOsName(): String
    val osVersion: String
    val deviceInfo: String
    val deviceModel: String
    val deviceType: String
    val sdkType: String
    val batteryLevel: String
    fun decodeAuthToken(authToken: String): String?

    fun getUrlEncodedString(stringToEncode: String): String

    /**
     * Overloaded by path and by Uri; either may return null, so callers must handle a missing
     * file.
     */
    fun getPlatformFile(path: String): PlatformFile?

    fun getPlatformFile(uri: Uri): PlatformFile?

    fun runOnMainThread(runnable: () -> Unit)
    fun runOnIoThread(block: () -> Unit)
}
