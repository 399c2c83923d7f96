/*
 * Internal CallStatsObserver implementation in which every override has an empty body, so each
 * call-stats event, error and initialization notice it receives is discarded. Being internal, it
 * is visible only within this module.
 */
package io.evbenor.core.media

import io.evbenor.callstats.IPDetails
import io.evbenor.callstats.events.EventData
import io.evbenor.callstats.observers.CallStatsObserver

internal class DyteCallStatsObserver: CallStatsObserver {
    /**
     * Each EventData argument is ignored, and no state is kept between calls.
     */
    override fun onAudioOffEntry(data: EventData) {}
    override fun onAudioOnEntry(data: EventData) {}
    override fun onAudioPlaybackFailureEntry(data: EventData) {}
    override fun onAudioTrackFailureEntry(data: EventData) {}
    override fun onCallJoinBeginEntry(data: EventData) {}
    override fun onDisconnectEntry(data: EventData) {}
    override fun onDominantSpeakerEntry(data: EventData) {}
    /**
     * Exceptions delivered here are swallowed; nothing is logged or rethrown.
     */
    override fun onError(ex: Exception) {}
    /**
     * The IPDetails passed on initialization is not stored.
     */
    override fun onInitialized(ipDetails: IPDetails) {}
    override fun onLegacySwitchEntry(data: EventData) {}
    override fun onMediaPermissionEntry(data: EventData) {}
    override fun onNetworkQualityTestBeginEntry(data: EventData) {}
    override fun onNetworkQualityTestEndEntry(data: EventData) {}
    override fun onParticipantRoleToggleEntry(data: EventData) {}
    override fun onPingStatsEntry(data: EventData) {}
    override fun onPreCallTestBeginEntry(data: EventData) {}
    override fun onPreCallTestCompleteEntry(data: EventData) {}
    /**
     * Unlike the other callbacks, these two take a status string and an untyped id rather than
     * EventData. Both arguments are ignored.
     */
    override fun onReceivingConsumerAudioStatus(status: String, id: Any) {}
    override fun onReceivingConsumerVideoStatus(status: String, id: Any) {}
    override fun onReconnectAttemptEntry(data: EventData) {}
    override fun onScreenShareRequestedEntry(data: EventData) {}
    override fun onScreenShareStartedEntry(data: EventData) {}
    override fun onScreenShareStoppedEntry(data: EventData) {}
    override fun onTransportConnectedEntry(data: EventData) {}
    override fun onVideoOffEntry(data: EventData) {}
    override fun onVideoOnEntry(data: EventData) {}
    override fun onVideoPlaybackFailureEntry(data: EventData) {}
    override fun onVideoTrackFailureEntry(data: EventData) {}
    override fun onWebSocketConnectedEntry(data: EventData) {}
}
