/*
 * Implements the platform utility interface for Android on top of one Activity: time formatting,
 * device and OS descriptors, file loading from paths or content URIs, reading a field from the
 * auth token payload, crash hooking and thread dispatch. The Activity supplies the application
 * context and the UI thread. The utils provider supplies the logger controller, which receives
 * errors from file loading and from crashes, and the platform utils used for the battery reading.
 * The file loaders log a failure and return null instead of throwing. The thread helpers either
 * post work to the UI thread or start it on the IO dispatcher without waiting for it.
 */
package io.evbenor.core.platform

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.os.BatteryManager
import android.os.Build
import android.provider.OpenableColumns
import android.util.Base64
import android.util.Log
import android.webkit.MimeTypeMap
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import java.util.UUID
import kotlin.math.abs
import org.json.JSONObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class DyteAndroidPlatform(
    private val activity: Activity,
    private val utilsProvider: IDytePlatformUtilsProvider,
) : IDytePlatformUtils {
    override fun getCurrentTime(): Long = System.currentTimeMillis()
    override val uuid: String get() = UUID.randomUUID().toString()

    override fun getActivity(): Any = activity

    override fun getAndroidApplicationContext(): Any = this.activity.application

    @SuppressLint("SimpleDateFormat")
    override fun getDiff(startTime: String, endTime: String): String {
        // No time zone is set, so both strings are parsed in the device default zone.
        val dates = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'")
        val date1: Date? = dates.parse(startTime)
        val date2: Date? = dates.parse(endTime)
        // The absolute value makes the argument order irrelevant, and a null parse result throws
        // here.
        val difference = abs(requireNotNull(date1).time - requireNotNull(date2).time).toInt()

        // Worked example: 125500 ms gives seconds = 125 % 60 = 5 and minutes = (125500 - 5) / 1000
        // / 60 = 2, so the result is "02:05".
        var seconds = difference / 1000 % 60
        // Minutes are not wrapped into hours, so 3725000 ms becomes "62:05".
        var minutes = (difference - seconds) / 1000 / 60
        var secondsString = seconds.toString()
        if (seconds < 10) secondsString = "0$secondsString"
        var minutesString = minutes.toString()
        if (minutes < 10) minutesString = "0$minutesString"

        return "$minutesString:$secondsString"
    }

    @get:SuppressLint("SimpleDateFormat")
    override val utcTimeNow: String get() {
        val m_ISO8601Local = SimpleDateFormat(
            "yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'"
        )
        // UTC is forced so that the literal Z suffix is accurate, and the six S letters zero-pad
        // the millisecond count (42 ms prints as 000042).
        m_ISO8601Local.timeZone = TimeZone.getTimeZone("UTC")
        return m_ISO8601Local.format(Date())
    }

    @SuppressLint("SimpleDateFormat")
    override fun getUserDisplayableTime(time: Long): String {
        // This is a 24-hour hour:minute format in the device default time zone.
        val dateFormat = SimpleDateFormat("HH:mm")
        val timeString = dateFormat.format(Date(time))
        return timeString
    }

    override fun getFileContent(filePath: String): ByteArray {
        val file = File(filePath)
        val bytes = file.readBytes()
        return bytes
    }

    override fun printThread(desc: String?) {
        Log.v(
            "DyteMobileClient",
            "current thread ${Thread.currentThread().name}" +
                    " for $desc",
        )
    }

    override fun listenForCrashes() {
        val defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        // The handler logs the crash, calls pushAllNow, and only after that hands off to the
        // previously installed handler, so the usual crash handling still runs.
        Thread.setDefaultUncaughtExceptionHandler { t, e ->
            utilsProvider.getControllerContainer().loggerController.traceError(
                e.message ?: "crash happened, reason unknown")
            utilsProvider.getControllerContainer().loggerController.pushAllNow()
            defaultHandler?.uncaughtException(t, e)
        }
    }

    override fun getOsName(): String {
        return "android"
    }

    override val osVersion: String get() {
        return Build.VERSION.SDK_INT.toString()
    }

    override val deviceInfo: String get() {
        return android.os.Build.MODEL + " | " + android.os.Build.MANUFACTURER + " | " + Build.VERSION.SDK_INT
    }

    override fun decodeAuthToken(authToken: String): String? {
        try {
            // The token is split on dots and only the second segment is decoded. A token with
            // fewer than two segments, or a payload that is not valid JSON, throws here, and the
            // catch below does not handle it.
            val parts =
                authToken.split(Regex("\\.")).toTypedArray()

            val json1 = JSONObject(getJson(parts[1]))
            var meetingId: String? = null
            // Returns null when the payload has no meetingId field.
            if (json1.has("meetingId")) {
                meetingId = json1.getString("meetingId")
            }
            return meetingId
        } catch (e: UnsupportedEncodingException) {
            throw IllegalArgumentException("Invalid auth token")
        }
    }

    private fun getJson(strEncoded: String): String {
        // Decodes with the URL-safe Base64 alphabet.
        val decodedBytes: ByteArray = Base64.decode(strEncoded, Base64.URL_SAFE)
        return String(decodedBytes, Charsets.UTF_8)
    }

    override fun getUrlEncodedString(stringToEncode: String): String =
        URLEncoder.encode(stringToEncode, "UTF-8")

    override fun getPlatformFile(path: String): PlatformFile? {
        try {
            val file = File(path)
            val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension)
            // Reads the whole file into memory. Any failure, such as a missing file, is logged and
            // turned into null.
            return PlatformFile(file.name, file.readBytes(), file.length(), mimeType)
        } catch (e: Exception) {
            utilsProvider.getControllerContainer().loggerController.traceError("DyteAndroidPlatform | getPlatformFile | " + e.message + " | path=" + path)
            return null
        }
    }

    override fun getPlatformFile(uri: Uri): PlatformFile? {
        // Returns null without logging if the stored context is not an Application.
        val application = getAndroidApplicationContext() as? Application ?: return null
        val context = application.applicationContext ?: return null
        val contentResolver: ContentResolver = context.contentResolver

        try {
            // Queries the display name and size columns. A null or empty cursor falls through to
            // the final return of null. A missing column gives index -1, which makes the reads
            // throw into the generic catch.
            val cursor = contentResolver.query(uri, null, null, null, null)
            cursor?.use {
                val nameIndex = it.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                val sizeIndex = it.getColumnIndex(OpenableColumns.SIZE)

                if (it.moveToFirst()) {
                    val fileName = it.getString(nameIndex)
                    val fileSize = it.getLong(sizeIndex)
                    val mimeType = contentResolver.getType(uri)
                    val fileContent = readFileContent(contentResolver, uri)

                    return PlatformFile(fileName, fileContent, fileSize, mimeType)
                }
            }
        } catch (e: FileNotFoundException) {
            utilsProvider.getControllerContainer().loggerController.traceError("DyteAndroidPlatform | getPlatformFile | " + e.message + " | uri=" + uri)
        } catch (e: IOException) {
            utilsProvider.getControllerContainer().loggerController.traceError("DyteAndroidPlatform | getPlatformFile | " + e.message + " | uri=" + uri)
        } catch (e: Exception) {
            utilsProvider.getControllerContainer().loggerController.traceError("DyteAndroidPlatform | getPlatformFile | " + e.message + " | uri=" + uri)
        }

        return null
    }
    private fun readFileContent(contentResolver: ContentResolver, uri: Uri): ByteArray {
        val inputStream = contentResolver.openInputStream(uri)
        // Throws when the resolver returns no stream, and the caller's IOException branch logs it.
        return inputStream?.use { it.readBytes() } ?: throw IOException("Could not open input stream to read file")
    }

    override val deviceModel: String get() = "${Build.MANUFACTURER} | ${Build.MODEL}"

    override val deviceType: String get() = "android"

    override val sdkType: String get() = "android-core"

    override val batteryLevel: String get() {
        // Gets the context through the provider's platform utils, not this instance. The capacity
        // property is a percentage, returned as text.
        val androidApplicationContext = utilsProvider.platformUtils.getAndroidApplicationContext()
        val bm = (androidApplicationContext as Context).getSystemService(Context.BATTERY_SERVICE) as BatteryManager
        return bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY).toString()
    }

    override fun runOnMainThread(runnable: () -> Unit) {
        activity.runOnUiThread {
            runnable.invoke()
        }
    }

    override fun runOnIoThread(block: () -> Unit) {
        // The block runs in GlobalScope, so the caller gets no handle to wait for it or cancel it.
        GlobalScope.launch(Dispatchers.IO) {
            block()
        }
    }
}
