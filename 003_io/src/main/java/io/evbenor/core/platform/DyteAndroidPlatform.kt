/*
 * Implements the Android platform utilities for one Activity: clocks, ids, thread dispatch,
 * timestamp text, file reads, crash hooks, device facts, token payload reading and URL encoding.
 * For media permissions, askPermissions calls processPermissions with asking on. That call derives
 * microphone and camera needs from the meta controller's audio and video flags, requests any that
 * are missing and starts pollForPermissions. The poller re-runs the check without asking and, at
 * the end, reports each permission on its own. Each check reads the controller container through
 * the provider, so the provider must be initialised first.
 */
package io.evbenor.core.platform

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import android.os.CountDownTimer
import android.util.Base64
import android.util.Log
import androidx.annotation.RequiresApi
import io.evbenor.core.controllers.PermissionType
import java.io.File
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import java.util.UUID
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Keeps the Activity for permission checks, requests and context lookups, and the provider for
 * reaching the controller container; neither is replaced after construction.
 */
@Suppress("unused")
class DyteAndroidPlatform(private val activity: Activity ,private val utilsProvider : IDytePlatformUtilsProvider): IDytePlatformUtils {


    override fun getCurrentTime(): Long {
        return System.currentTimeMillis()
    }

    override fun getUuid(): String {
        return UUID.randomUUID().toString()
    }

    /**
     * Launches on the global scope and returns at once; the Job is dropped, so the caller cannot
     * wait for or cancel the block, and the block is not tied to the Activity lifecycle.
     */
    override fun runOnMainThread(block: () -> Unit) {
        GlobalScope.launch(Dispatchers.Main) {
            block()
        }
    }

    override fun runOnIoThread(block: () -> Unit) {
        GlobalScope.launch(Dispatchers.IO) {
            block()
        }
    }

    /**
     * Both getters return Any so the interface carries no Android types; callers cast back, as the
     * video utilities do with the Activity.
     */
    override fun getAndroidApplicationContext(): Any {
        return activity.application
    }

    override fun getActivity(): Any {
        return activity
    }

    /**
     * Returns the gap as zero-padded minutes:seconds, whichever time comes first, because of abs.
     * Both strings are parsed by one formatter, so they share a zone. Example: 10:00:05 and
     * 10:02:10 give 125000 ms; seconds = 125 % 60 = 5; minutes = (125000 - 5) / 1000 / 60 = 2 by
     * integer division; result "02:05". Minutes are not folded into hours, so 75 minutes prints
     * "75".
     */
    @SuppressLint("SimpleDateFormat")
    override fun getDiff(startTime: String, endTime: String): String {

        val dates = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'")
        val date1: Date = dates.parse(startTime)
        val date2: Date = dates.parse(endTime)

        // Int holds gaps up to 2,147,483,647 ms, about 24.8 days.
        val differenceInMillis = abs(date1.time - date2.time).toInt()
        val seconds = differenceInMillis / 1000 % 60
        val minutes = (differenceInMillis - seconds) / 1000 / 60
        var parsedSeconds = seconds.toString()
        if (seconds < 10) {
            parsedSeconds = "0$parsedSeconds"
        }
        var parsedMinutes = minutes.toString()
        if (minutes < 10) {
            parsedMinutes = "0$parsedMinutes"
        }

        return "$parsedMinutes:$parsedSeconds"
    }

    /**
     * The zone is set to UTC so the literal Z suffix matches the printed clock; SSSSSS pads
     * milliseconds to six digits, so 123 ms prints as 000123.
     */
    override fun getUtcTimeNow(): String {
        val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'")
        dateFormat.timeZone = TimeZone.getTimeZone("UTC")
        return dateFormat.format(Date())
    }

    /**
     * Uses the device's default zone and a 24-hour clock, e.g. 13:05.
     */
    override fun getUserDisplayableTime(time: Long): String {
        val dateFormat = SimpleDateFormat("HH:mm")
        return dateFormat.format(Date(time))
    }

    /**
     * Loads the whole file into memory; a missing or unreadable path throws an IOException.
     */
    override fun getFileContent(filePath: String): ByteArray {
        val file = File(filePath)
        return file.readBytes()
    }

    override fun printThread(desc: String?) {
        Log.v("DyteMobileClient", "current thread ${Thread.currentThread().name} for $desc")
    }

    /**
     * Results come only through the callbacks, possibly seconds later from the poller, never as a
     * return value.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    override fun askPermissions(onPermissionGranted: (permissionType: PermissionType) -> Unit, onPermissionsDenied: (permissionType: PermissionType) -> Unit) {
        processPermissions(
            shouldAsk = true,
            onPermissionGranted,
            onPermissionsDenied
        );
    }

    @SuppressLint("NewApi")
    private fun pollForPermissions(onPermissionGranted: (permissionType: PermissionType) -> Unit, onPermissionsDenied: (permissionType: PermissionType) -> Unit) {
        // Re-checks the grant state once a second for ten seconds after the request, because no
        // result callback is wired here. Polling stops at the tick that finds every permission
        // granted, so the granted callbacks fire once.
        val timer = object: CountDownTimer(10000, 1000) {
            // CountDownTimer gives its first tick right after start, so a grant made at once is
            // caught early; shouldAsk=false stops ticks from requesting again or starting another
            // poller.
            override fun onTick(millisUntilFinished: Long) {
                //pollTick
                if (processPermissions(
                    shouldAsk = false,
                    onPermissionGranted,
                    onPermissionsDenied
                )) cancel();
            }

            // Final check at ten seconds; if not everything is granted, each permission is then
            // reported on its own, granted or denied.
            @SuppressLint("NewApi")
            override fun onFinish() {
                //finished polling
                if (processPermissions(
                    shouldAsk = false,
                    onPermissionGranted,
                    onPermissionsDenied
                )) return;

                val permissionsToTask = arrayListOf<String>();

                if (utilsProvider.getControllerContainer().metaController.isAudioEnabled) {
                    permissionsToTask.add(
                        Manifest.permission.RECORD_AUDIO
                    );
                }

                if (utilsProvider.getControllerContainer().metaController.isVideoEnabled) {
                    permissionsToTask.add(
                        Manifest.permission.CAMERA
                    );
                }

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    utilsProvider.getControllerContainer().permissionController.permissions.forEach { permission ->
                        onPermissionGranted(permission.type)
                    }
                    return;
                }

                var notGrantedPermTypes = arrayListOf<PermissionType>();
                val grantedPerms = arrayListOf<PermissionType>();
                // Each required permission lands in exactly one of the two lists, so each gets
                // exactly one callback; granted ones are reported before denied ones.
                permissionsToTask.forEach { permission ->

                    if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                        if (permission == Manifest.permission.RECORD_AUDIO) {
                            notGrantedPermTypes.add(PermissionType.MICROPHONE);
                        }
                        if (permission == Manifest.permission.CAMERA) {
                            notGrantedPermTypes.add(PermissionType.CAMERA);
                        }
                    }

                    if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                        if (permission == Manifest.permission.RECORD_AUDIO) {
                            grantedPerms.add(PermissionType.MICROPHONE);
                        }
                        if (permission == Manifest.permission.CAMERA) {
                            grantedPerms.add(PermissionType.CAMERA);
                        }
                    }
                }

                grantedPerms.forEach {
                    onPermissionGranted(it);
                }

                notGrantedPermTypes.forEach {
                    onPermissionsDenied(it);
                }
            }

        }
        timer.start()
    }


    /** True when every permission was found granted and reported so. */
    @RequiresApi(Build.VERSION_CODES.M)
    private fun processPermissions(shouldAsk : Boolean,onPermissionGranted: (permissionType: PermissionType) -> Unit, onPermissionsDenied: (permissionType: PermissionType) -> Unit): Boolean {
        // Filled in step, so each permission string pairs with one PermissionType, microphone
        // before camera.
        val permissionsToTask = arrayListOf<String>();
        val permTypesToAsk = arrayListOf<PermissionType>();
        if (utilsProvider.getControllerContainer().metaController.isAudioEnabled) {
            permissionsToTask.add(
                Manifest.permission.RECORD_AUDIO
            );
            permTypesToAsk.add(PermissionType.MICROPHONE)
        }

        if (utilsProvider.getControllerContainer().metaController.isVideoEnabled) {
            permissionsToTask.add(
                Manifest.permission.CAMERA
            );
            permTypesToAsk.add(PermissionType.CAMERA)
        }

        // With neither audio nor video enabled, one CAMERA grant is reported; on API 23 and above
        // the method then finds nothing missing and returns true with no more callbacks.
        if(permissionsToTask.isEmpty()){
            onPermissionGranted(PermissionType.CAMERA)
        }

        // Below API 23 every permission in the permission controller is reported granted, whatever
        // the audio and video flags.
        if (Build.VERSION.SDK_INT <  Build.VERSION_CODES.M) {
            utilsProvider.getControllerContainer().permissionController.permissions.forEach { permission ->
                onPermissionGranted(permission.type)
            }
            return true;
        }

        var notGrantedPermTypes = arrayListOf<PermissionType>();
        permissionsToTask.forEach { permission ->
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                if (permission == Manifest.permission.RECORD_AUDIO) {
                    notGrantedPermTypes.add(PermissionType.MICROPHONE);
                }
                if (permission == Manifest.permission.CAMERA) {
                    notGrantedPermTypes.add(PermissionType.CAMERA);
                }
            }
        }

        // All granted gives one callback per requested type; when some are missing nothing is
        // reported here, and partial grants surface only at the poller's end.
        if(notGrantedPermTypes.isEmpty()){
            permTypesToAsk.forEach {
                onPermissionGranted(it);
            }
            return true;
        }

        // Only askPermissions passes true, so the request and the poller start once per
        // askPermissions call.
        if(shouldAsk){
            activity.requestPermissions(
                permissionsToTask.toTypedArray(),
                111
            )
            pollForPermissions(onPermissionGranted,onPermissionsDenied);
        }
        return false;
    }

    /**
     * Chains onto the handler installed before, so the earlier crash behaviour still runs after
     * tracing. Calling this again wraps once more, and each crash is then traced once per call.
     */
    override fun listenForCrashes() {
        val previousHandler = Thread.getDefaultUncaughtExceptionHandler()

        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            utilsProvider.getControllerContainer().loggerController.traceError(throwable.message ?: "crash happened, reason unknown")
            // Pushed before delegating, since the default handler normally ends the process and
            // unsent logs would be lost.
            utilsProvider.getControllerContainer().loggerController.pushAllNow()
            previousHandler?.uncaughtException(thread, throwable)
        }
    }

    override fun getOsName(): String {
        return "android"
    }

    override fun getOsVersion(): String {
        return Build.VERSION.SDK_INT.toString()
    }

    override fun getDeviceInfo(): String {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        return "$model | $manufacturer"
    }

    /**
     * Reads the second dot-separated segment as URL-safe Base64 JSON and returns its meetingId, or
     * null if absent. A token without a dot throws IndexOutOfBoundsException, and bad Base64 or
     * JSON throw their own exceptions; only UnsupportedEncodingException becomes
     * IllegalArgumentException.
     */
    override fun decodeAuthToken(authToken: String): String? {
        try {
            val split = Regex("\\.").split(authToken)
            val body = JSONObject(getJson(split[1]))
            return if (body.has("meetingId")) body.getString("meetingId") else null
        } catch (e: UnsupportedEncodingException) {
            throw IllegalArgumentException("Invalid auth token")
        }
    }

    @Throws(UnsupportedEncodingException::class)
    private fun getJson(strEncoded: String): String {
        val decodedBytes = Base64.decode(strEncoded, Base64.URL_SAFE)
        return String(decodedBytes, Charsets.UTF_8)
    }

    /**
     * Form encoding: a space becomes "+", not "%20".
     */
    override fun getUrlEncodedString(stringToEncode: String): String {
        return URLEncoder.encode(stringToEncode, "UTF-8");
    }
}
