/*
 * Builds a SelfView for a joined client's local user and feeds it the user's video track and name.
 * It checks the shown name, the initials, and which of the renderer and initials is visible.
 * Clicking the camera button and then the mic button must report both as false to the listener,
 * show the initials, swap the camera icon to its off drawable and disable the local video track.
 */
package io.evbenor.core.media

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import io.evbenor.core.R
import io.evbenor.core.TestClient
import io.evbenor.webrtc.WebRtc
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.webrtc.SurfaceViewRenderer
import standin.MeetingServer

@RunWith(RobolectricTestRunner::class)
class SelfViewTest {
    private val server = MeetingServer().start()

    @After
    fun stop() = server.stop()

    @Test
    fun showsTheJoinedLocalUserAndTogglesItsCamera() {
        val app = TestClient.joined(server, "m1", "Ann Lee")
        val self = app.client.localUser
        val view = SelfView(RuntimeEnvironment.getApplication())
        val toggles = mutableListOf<String>()
        // The first lambda gets mic toggles and the second camera toggles; each records the new
        // state.
        view.setListener({ toggles += "mic $it" }, { toggles += "camera $it" })
        view.render(self.videoTrack!!.videoTrack, WebRtc.rootEglBase.eglBaseContext)
        view.refreshName(self.name)
        val initials = view.findViewById<TextView>(R.id.tvSelfInitials)
        val camera = view.findViewById<ImageView>(R.id.ivVideo)
        assertEquals("Ann Lee", view.findViewById<TextView>(R.id.tvName).text.toString())
        // The initials are the first letter of each word of the two-word name.
        assertEquals("AL", initials.text.toString())
        assertEquals(View.VISIBLE, view.findViewById<SurfaceViewRenderer>(R.id.video_renderer).visibility)
        // With video on, the renderer shows and the initials stay hidden.
        assertEquals(View.GONE, initials.visibility)

        camera.performClick()
        view.findViewById<ImageView>(R.id.ivMic).performClick()
        // Entries follow the click order; both report false because both were on.
        assertEquals(listOf("camera false", "mic false"), toggles)
        assertEquals(View.VISIBLE, initials.visibility)
        // shadowOf reports which resource the drawable was created from.
        assertEquals(R.drawable.ic_baseline_videocam_off_24, shadowOf(camera.drawable).createdFromResId)
        assertFalse(self.videoTrack!!.enabled)
    }
}
