package io.evbenor.core.platform

import android.net.Uri

/**
 * Declared with expect, so each platform supplies its own actual; Android-typed returns are given
 * as Any so the common declaration does not depend on them.
 */
internal expect interface IDytePlatformUtils {
    fun getCurrentTime(): Long
    fun getUuid(): String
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
    fun getDeviceModel(): String
    fun getDeviceType(): String
    fun getSdkType(): String
    fun getBatteryLevel(): String
    fun decodeAuthToken(authToken: String): String?

    fun getUrlEncodedString(stringToEncode: String): String

    /**
     * Returns null when no file can be built for the given path.
     */
    fun getPlatformFile(path: String): PlatformFile?

    fun getPlatformFile(uri: Uri): PlatformFile?

    fun runOnMainThread(runnable: () -> Unit)
}
