/*
 * Checks audio route selection by InCallManagerModule on Robolectric's shadow AudioManager. After
 * start, speakerphone is set as the default. A wired headset is then plugged in through the
 * shadow; it takes over and turns the speakerphone off. Selecting the speaker by hand routes there
 * again and reports exactly one onAudioDeviceChanged event. After stop, unplugging the headset
 * reports nothing. Each assertion depends on the state left by the step before it, so the order
 * matters.
 */
package io.evbenor.core.incallmanager

import android.app.Activity
import android.content.Context
import android.media.AudioDeviceInfo
import android.media.AudioManager
import io.evbenor.core.incallmanager.InCallManagerModule.AudioDevice
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.AudioDeviceInfoBuilder
import org.robolectric.shadows.ShadowLooper

/** Choosing the audio route: a plugged headset takes over, a selection routes and is reported. */
@RunWith(RobolectricTestRunner::class)
class InCallManagerModuleTest {
    @Test
    fun headsetTakesOverAndSelectionRoutesAndReports() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val audioManager = activity.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val events = mutableListOf<Any?>()
        val module = InCallManagerModule(activity, object : InCallManagerEventCallbacks {
            override fun onEvent(eventName: String?, args: Any?) {
                // Only route changes are recorded; their argument is the device now selected.
                if (eventName == "onAudioDeviceChanged") events.add(args)
            }
        })
        module.start("audio", true, "")
        module.setDefaultAudioDevice(AudioDevice.SPEAKER_PHONE)
        assertEquals(AudioDevice.SPEAKER_PHONE, module.selectedAudioDevice)
        assertTrue(audioManager.isSpeakerphoneOn)

        val headset = AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_WIRED_HEADSET).build()
        // The true flag notifies registered device callbacks, which run only when the main looper
        // is idled on the next line.
        shadowOf(audioManager).addOutputDevice(headset, true)
        ShadowLooper.idleMainLooper()
        assertEquals(AudioDevice.WIRED_HEADSET, module.selectedAudioDevice)
        assertTrue(AudioDevice.WIRED_HEADSET in module.audioDevices)
        assertFalse(audioManager.isSpeakerphoneOn)

        // Cleared so that the count below covers only the manual selection.
        events.clear()
        module.selectAudioDevice(AudioDevice.SPEAKER_PHONE)
        assertEquals(AudioDevice.SPEAKER_PHONE, module.selectedAudioDevice)
        assertTrue(audioManager.isSpeakerphoneOn)
        assertEquals(listOf<Any?>(AudioDevice.SPEAKER_PHONE), events)

        // After stop, devices coming and going are no longer followed.
        module.stop()
        // Cleared so that any event from the unplug would show.
        events.clear()
        shadowOf(audioManager).removeOutputDevice(headset, true)
        ShadowLooper.idleMainLooper()
        assertEquals(emptyList<Any?>(), events)
    }
}
