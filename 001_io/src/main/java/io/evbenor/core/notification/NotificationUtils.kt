/*
 * Builds one ongoing, low-importance notification and returns it with a fixed id, the pair that
 * Service.startForeground takes.
 */
package io.evbenor.core.notification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.os.Build

/**
 * The notification a foreground service shows while the screen is shared, with its channel.
 */
object NotificationUtils {
    private const val CHANNEL_ID = "screen_share"
    private const val NOTIFICATION_ID = 1001

    fun getNotification(service: Service): Pair<Int, Notification> {
        // Channels exist only from API 26. Creating the same channel id again keeps a single
        // channel, so repeated calls add none.
        val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager = service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            manager.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, "Screen share", NotificationManager.IMPORTANCE_LOW)
            )
            Notification.Builder(service, CHANNEL_ID)
        } else {
            @Suppress("DEPRECATION")
            Notification.Builder(service)
        }
        val notification = builder
            .setSmallIcon(android.R.drawable.presence_video_online)
            .setContentTitle("Screen share")
            .setContentText("Your screen is being shared")
            .setOngoing(true)
            .build()
        // The id is constant, so every screen share reuses one notification slot.
        return NOTIFICATION_ID to notification
    }
}
