/*
 * Checks and requests Android runtime permissions for the app's Permission values by mapping each
 * PermissionType to a manifest permission string. A check splits the list with partition and
 * counts it granted only when the ungranted half is empty. On API M and above, a request shows the
 * system dialog and, for storage on API R and above, the all-files-access settings screen. It then
 * reports the outcome through the callbacks by polling for 30 seconds on the main thread. Below M
 * the current state is reported at once.
 */
package io.evbenor.core.platform

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.CountDownTimer
import android.os.Environment
import android.provider.Settings
import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import io.evbenor.core.controllers.Permission
import io.evbenor.core.controllers.PermissionType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class DyteAndroidPlatformPermissions(private val activity: Activity): IDytePlatformPermissionUtils {
    @RequiresApi(Build.VERSION_CODES.M)
    override
    fun arePermissionsGranted(permissions: List<Permission>): Boolean {
        // partition puts granted permissions in first and ungranted ones in second, so an empty
        // input list gives true.
        val filteredPermissions: Pair<List<Permission>, List<Permission>> = permissions.partition {
            isPermissionGrantedInternal(activity, it)
        }
        return filteredPermissions.second.isEmpty()
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override
    fun askPermissions(permissions: List<Permission>, onPermissionsGranted: () -> Unit, onPermissionsDenied: () -> Unit ):Boolean {
        // Below API M, permissions are fixed at install, so the current state alone decides which
        // callback runs, synchronously.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            val partitionedPermissions = permissions.partition{
                isPermissionGrantedInternal(activity, it)
            }
             if(partitionedPermissions.second.isNotEmpty()) {
                 // if some permissions are denied
                 onPermissionsDenied()
             } else {
                 // all permissions granted
                 onPermissionsGranted()
             }
        } else {
            // getPlatformPermission throws IllegalArgumentException for any type other than
            // CAMERA, MICROPHONE or STORAGE, so one unsupported Permission aborts the whole
            // request before any dialog appears.
            val nativePermissions = permissions.map{
               getPlatformPermission(it)
            }
            // 111 is the request code; this class never reads the dialog's result callback and
            // learns the outcome only by polling.
            activity.requestPermissions(nativePermissions.toTypedArray(),111)

            // All-files access is granted from a settings screen rather than the runtime dialog.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R &&
                permissions.any { it.type == PermissionType.STORAGE } &&
                !Environment.isExternalStorageManager()) {
                // The settings screen opens on top of the runtime dialog; the user's return from
                // it is caught by the same polling loop.
                activity.startActivity(Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                    Uri.parse("package:" + activity.packageName)))
            }

            // CountDownTimer posts its ticks through a Handler, which needs a Looper, so the timer
            // is created on the main dispatcher.
            GlobalScope.launch(
                Dispatchers.Main
            ){
                pollForPermissions(permissions, onPermissionsGranted, onPermissionsDenied)
            }
        }
        // Every path returns true; the value never reflects whether anything was granted.
        return true
    }

    // checks every second for up to 30 seconds whether all permissions have been granted
    @SuppressLint("NewApi")
    private fun pollForPermissions(permissions: List<Permission>,  onPermissionGranted: () -> Unit, onPermissionsDenied: () -> Unit) {
        // 30 * 1000 ms with a 1000 ms interval gives roughly 30 checks before onFinish.
        val timer = object : CountDownTimer(30 * 1000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                val grantedOnError: Pair<List<Permission>, List<Permission>> =
                    permissions.partition { isPermissionGranted(it) }
                val granted = grantedOnError.second.isEmpty()
                // cancel after success stops later ticks and suppresses onFinish, so
                // onPermissionGranted runs once on this path.
                if(granted) {
                    onPermissionGranted()
                    this.cancel()
                }
            }

            // Final check when time runs out: exactly one of the two callbacks runs here.
            override fun onFinish() {
                // if timer finishes before all permissions are granted then report denial
                val grantedOnError: Pair<List<Permission>, List<Permission>> =
                    permissions.partition { isPermissionGranted(it) }
                val granted = grantedOnError.second.isEmpty()
                if(granted) {
                    onPermissionGranted()
                } else {
                    onPermissionsDenied()
                }
            }
        }
        timer.start()
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override
    fun isPermissionGranted(permission: Permission): Boolean {
        return isPermissionGrantedInternal(activity, permission)
    }

    /**
     * STORAGE maps to MANAGE_EXTERNAL_STORAGE on R and above and to WRITE_EXTERNAL_STORAGE below
     * it.
     */
    private fun getPlatformPermission(permission: Permission): String{
         return when (permission.type) {
            PermissionType.CAMERA -> android.Manifest.permission.CAMERA
            PermissionType.MICROPHONE -> android.Manifest.permission.RECORD_AUDIO
            PermissionType.STORAGE -> {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    android.Manifest.permission.MANAGE_EXTERNAL_STORAGE
                } else {
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                }
            }
             else -> throw java.lang.IllegalArgumentException("permission type not supported ${permission.type}")
        }
    }

    private fun isPermissionGrantedInternal(context: Context, permission: Permission): Boolean{
        // On R and above, storage is judged by all-files access rather than checkSelfPermission,
        // because that grant is not a normal runtime permission.
        if(permission.type == PermissionType.STORAGE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return Environment.isExternalStorageManager()
        }
        return ContextCompat.checkSelfPermission(context, getPlatformPermission(permission)
        ) == PackageManager.PERMISSION_GRANTED
    }
}
