/*
 * A foreground service that passes the screen-capture grant to a callback. getIntent packs a
 * result code and the granted Intent as extras. onStartCommand enters the foreground, then gives
 * the DATA extra to screenShareCallback when both are present.
 */
package io.evbenor.core.media

import android.app.Service
import android.content.Context
import android.content.Intent
import io.evbenor.core.notification.NotificationUtils

class ScreenCaptureService : Service() {
    companion object {
        var screenShareCallback: ((Intent) -> Unit)? = null

        fun getIntent(context: Context, resultCode: Int, data: Intent): Intent {
            return Intent(context, ScreenCaptureService::class.java).apply {
                putExtra("ACTION", "START")
                putExtra("RESULT_CODE", resultCode)
                putExtra("DATA", data)
            }
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val (id, notification) = NotificationUtils.getNotification(this@ScreenCaptureService)
        startForeground(id, notification)
        val screenCaptureIntent = intent?.getParcelableExtra<Intent>("DATA")
        if (screenCaptureIntent != null) {
            screenShareCallback?.invoke(screenCaptureIntent)
        }
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        super.onDestroy()
        // The callback lives in the companion object, so clearing it here stops a later start from
        // reaching a listener set for this run.
        screenShareCallback = null
    }

    override fun onBind(intent: Intent?): Nothing? = null
}
