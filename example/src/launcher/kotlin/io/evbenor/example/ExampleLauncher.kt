/*
 * The test passes only if the activity calls finish within the minute. The server is stopped in
 * finally whether the run passes, fails or times out.
 */
package io.evbenor.example

import android.Manifest
import android.content.Intent
import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.MeetingServer

/**
 * The example's host: starts the stand-in meeting backend on 127.0.0.1, then drives
 * ExampleActivity through its lifecycle under Robolectric until it finishes. The token is made
 * for the stand-in unless -Dexample.token gives one.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleLauncher {
    @Test
    fun run() {
        val server = MeetingServer().start()
        try {
            // An empty system property counts as absent, so the token then falls back to one made
            // by MeetingServer.token for meeting example-room, participant u1, with the host
            // preset.
            val token = System.getProperty("example.token")?.takeIf { it.isNotEmpty() }
                ?: MeetingServer.token(mapOf("meetingId" to "example-room", "participantId" to "u1", "name" to "Example User", "preset" to "host"))
            // Permissions are granted before the activity is built, because setup runs onCreate
            // straight away and the client is built there.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
            val intent = Intent(RuntimeEnvironment.getApplication(), ExampleActivity::class.java)
                .putExtra(ExampleActivity.EXTRA_BASE_URL, server.baseUrl)
                .putExtra(ExampleActivity.EXTRA_TOKEN, token)
            val activity = Robolectric.buildActivity(ExampleActivity::class.java, intent).setup().get()
            val deadline = System.currentTimeMillis() + 60_000
            while (!activity.isFinishing && System.currentTimeMillis() < deadline) {
                // Listener callbacks land on the main looper, which advances only when it is idled
                // here; the 20 ms sleep lets background threads post more work between passes.
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
            }
            check(activity.isFinishing) { "the example did not finish within 60 s" }
        } finally {
            server.stop()
        }
    }
}
