/*
 * Gets the MediaProjection consent result and then finishes: onCreate opens the system dialog at
 * once, and onActivityResult handles the answer. The companion's static fields are cleared after
 * every answer to REQUEST_CODE, so each capture needs them set again.
 */
package io.evbenor.core.media

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.projection.MediaProjectionManager
import android.os.Bundle
import io.evbenor.core.controllers.SelfController

/**
 * Asks the user for consent to capture the screen. On consent the result is handed to
 * ScreenCaptureService, which brings itself to the foreground and passes the intent on; on refusal
 * screenShareCallback receives null.
 */
class ScreenCaptureActivity : Activity() {
    companion object {
        private const val REQUEST_CODE = 1

        var screenShareCallback: ((Intent?) -> Unit)? = null
        var selfController: SelfController? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val manager = getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
        // The dialog's answer comes back to onActivityResult tagged with REQUEST_CODE.
        startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_CODE)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results for other codes are ignored and leave the activity open.
        if (requestCode != REQUEST_CODE) return
        if (resultCode == RESULT_OK && data != null) {
            val serviceIntent = ScreenCaptureService.getIntent(this, resultCode, data)
            // From API 26, a service that will call startForeground must be started with
            // startForegroundService.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                startForegroundService(serviceIntent)
            } else {
                startService(serviceIntent)
            }
        } else {
            screenShareCallback?.invoke(null)
        }
        screenShareCallback = null
        selfController = null
        finish()
    }
}
