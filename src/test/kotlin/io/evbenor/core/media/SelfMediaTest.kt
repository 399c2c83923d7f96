/*
 * Two host-preset clients join one meeting. One toggles its own audio and video, and the test
 * checks that its self listener and the other client's participant listener both see each change
 * in order. It then switches the camera from front to rear. A second test joins with a preset that
 * may not publish video and checks that enabling video leaves it off while audio turns on. Before
 * each test, a back and a front camera are registered with Robolectric's CameraManager.
 */
package io.evbenor.core.media

import io.evbenor.core.TestClient
import io.evbenor.core.feat.DyteMeetingParticipant
import io.evbenor.core.listeners.DyteParticipantEventsListener
import io.evbenor.core.listeners.DyteSelfEventsListener
import io.evbenor.core.models.VideoDeviceType
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics
import standin.MeetingServer
import standin.Preset

@RunWith(RobolectricTestRunner::class)
class SelfMediaTest {
    /**
     * The listener preset is built with canPublishVideo set to false.
     */
    private val server = MeetingServer(mapOf("host" to Preset.HOST, "listener" to Preset("listener", canPublishVideo = false))).start()

    @After
    fun stop() = server.stop()

    /** The device's cameras, as Camera2 lists them. */
    @Before
    fun cameras() {
        val cameras = RuntimeEnvironment.getApplication().getSystemService(CameraManager::class.java)
        // Id 0 faces back and id 1 faces front; these are the two devices the first test chooses
        // between at its end.
        listOf("0" to CameraCharacteristics.LENS_FACING_BACK, "1" to CameraCharacteristics.LENS_FACING_FRONT).forEach { (id, facing) ->
            val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
            shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, facing)
            shadowOf(cameras).addCamera(id, characteristics)
        }
    }

    private fun joined(name: String, preset: String = "host") = TestClient.joined(server, "m1", name, preset)

    @Test
    fun audioAndVideoToggleReachSelfAndThePeer() {
        val ann = joined("Ann")
        val bob = joined("Bob")
        val self = ann.client.localUser
        // This is a precondition for the toggles below.
        assertTrue(self.isCameraPermissionGranted && self.isMicrophonePermissionGranted)
        val heard = mutableListOf<String>()
        ann.client.addSelfEventsListener(object : DyteSelfEventsListener {
            override fun onAudioUpdate(audioEnabled: Boolean) { heard += "audio $audioEnabled" }
            override fun onVideoUpdate(videoEnabled: Boolean) { heard += "video $videoEnabled" }
        })
        val seen = mutableListOf<String>()
        bob.client.addParticipantEventsListener(object : DyteParticipantEventsListener {
            override fun onAudioUpdate(audioEnabled: Boolean, participant: DyteMeetingParticipant) { seen += "audio $audioEnabled" }
            override fun onVideoUpdate(videoEnabled: Boolean, participant: DyteMeetingParticipant) { seen += "video $videoEnabled" }
        })
        // The participant is looked up again on each call, so checks read the current entry in the
        // joined list rather than a captured object.
        val annAtBob = { bob.client.participants.joined.single { it.id == self.id } }
        bob.await("Ann's media") { annAtBob().audioEnabled && annAtBob().videoEnabled }

        self.disableAudio()
        self.disableVideo()
        bob.await("Ann muted") { !annAtBob().audioEnabled && !annAtBob().videoEnabled }
        ann.await("own updates") { "audio false" in heard && "video false" in heard }
        assertFalse(self.audioEnabled || self.videoEnabled)

        self.enableAudio()
        // Audio is confirmed on before video is enabled, so the peer sees audio true before video
        // true.
        ann.await("audio on") { self.audioEnabled }
        self.enableVideo()
        // Waiting until the last seen entry is "video true" makes sure all four updates are in
        // before takeLast(4) reads them.
        bob.await("Ann unmuted") { annAtBob().audioEnabled && annAtBob().videoEnabled && seen.last() == "video true" }
        ann.await("own updates") { "audio true" in heard && "video true" in heard }
        // Worked trace: disabling audio, disabling video, enabling audio and enabling video leave
        // seen ending in audio false, video false, audio true, video true.
        assertEquals(listOf("audio false", "video false", "audio true", "video true"), seen.takeLast(4))

        // The front camera is selected by default.
        assertEquals(VideoDeviceType.FRONT, self.getSelectedVideoDevice()?.type)
        self.setVideoDevice(self.getVideoDevices().single { it.type == VideoDeviceType.REAR })
        assertEquals(VideoDeviceType.REAR, self.getSelectedVideoDevice()?.type)
    }

    @Test
    fun presetWithoutVideoKeepsVideoOff() {
        val cy = joined("Cy", "listener")
        // Video is asked for first, then audio. Waiting on audio is the only sync point, after
        // which video must still be off.
        cy.client.localUser.enableVideo()
        cy.client.localUser.enableAudio()
        cy.await("audio") { cy.client.localUser.audioEnabled }
        assertFalse(cy.client.localUser.videoEnabled)
    }
}
