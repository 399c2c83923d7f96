package io.evbenor.core.controllers

import io.evbenor.core.feat.DyteChatMessage
import io.evbenor.core.feat.DyteMeetingParticipant
import io.evbenor.core.feat.DytePlugin
import io.evbenor.core.feat.DytePollMessage
import io.evbenor.core.feat.DyteWaitlistedParticipant
import io.evbenor.core.models.DyteSelfParticipant
import io.evbenor.core.models.WaitListStatus
import kotlinx.serialization.json.JsonObject

/**
 * Sealed, so a `when` over an event can be exhaustive without an else branch, and adding a subtype
 * forces every such `when` to handle it. Payload-free events are singleton objects compared by
 * identity. Payload events are plain classes, not data classes, so two instances with equal fields
 * are never equal.
 */
sealed class DyteEventType {
  /**
   * Represents initiation of on_meeting_init event.
   *
   */
  object OnMeetingRoomInitStarted : DyteEventType()

  /**
   * Represents completion of on_meeting_init event.
   *
   */
  object OnMeetingRoomInitCompleted : DyteEventType()

  /**
   * Represents failure of on_meeting_init event.
   *
   * @param exception failure data.
   */
  class OnMeetingRoomInitFailed(val exception: Exception) : DyteEventType()

  /**
   * A terminal meeting state event which represents the meeting is ended.
   *
   */
  object OnMeetingRoomLeave : DyteEventType()

  /**
   * Represents the start of leaving the meeting room.
   *
   */
  object OnMeetingRoomLeaveStarted : DyteEventType()

  /**
   * Carries no reason or exception, so a listener cannot tell from this event alone why the
   * connection dropped.
   */
  object OnMeetingRoomDisconnected : DyteEventType()

  /**
   * Represents the start of joining the meeting room.
   *
   */
  object OnMeetingRoomJoinStarted : DyteEventType()

  /**
   * Represents the meeting room being joined.
   *
   */

  class OnMeetingRoomJoined(
    val participant: DyteSelfParticipant,
    val meetingStartedAt: String
  ) : DyteEventType()

  /**
   * Represents new meeting state event.
   * @param state new meeting state.
   * @param isReconnected whether the meeting was reconnected.
   *
   */

  class OnMeetingStateChanged(
    val state: String,
    val isReconnected: Boolean = false
  ) : DyteEventType()

  /**
   * Represents join event for other peers in a meeting.
   *
   */
  class OnPeerJoin(val participant: DyteMeetingParticipant) : DyteEventType()

  /**
   * Represents left event event for other peers in a meeting.
   *
   */
  class OnPeerLeft(val participant: DyteMeetingParticipant) : DyteEventType()

  /**
   * Represents pinned event for other peers in a meeting.
   *
   */
  class OnPeerPinned(val participant: DyteMeetingParticipant) : DyteEventType()

  /**
   * Represents unpinned event for other peers in a meeting.
   *
   */
  class OnPeerUnpinned(val participant: DyteMeetingParticipant) : DyteEventType()

  /**
   * The participant is non-null. The case with nobody speaking has its own event,
   * OnNoActiveSpeaker, rather than a nullable payload here.
   */
  class OnActiveSpeakerChanged(val participant: DyteMeetingParticipant) : DyteEventType()

  /**
   * A singleton with no payload. A listener that kept the speaker from an earlier
   * OnActiveSpeakerChanged has to clear it itself.
   */
  object OnNoActiveSpeaker : DyteEventType()

  /**
   * Represents self audio update event.
   *
   */
  object OnSelfAudioUpdate : DyteEventType()

  /**
   * Represents self video update event.
   *
   */
  object OnSelfVideoUpdate : DyteEventType()

  /**
   * Represents audio devices changed event.
   *
   */
  object OnAudioDevicesChanged : DyteEventType()

  /**
   * Represents proximity changed event.
   *
   */
  class OnProximityChanged(val isNear: Boolean) : DyteEventType()

  /**
   * Represents other peer audio update event.
   *
   */
  class OnPeerAudioUpdate(val participant: DyteMeetingParticipant) : DyteEventType()

  /**
   * Represents other peer video update event.
   *
   */
  class OnPeerVideoUpdate(val participant: DyteMeetingParticipant) : DyteEventType()

  /**
   * Represents a peer screenshare update event.
   *
   */
  object OnPeerScreenShareUpdate : DyteEventType()

  /**
   * Represents a sync between peer and room.
   *
   */
  class OnPeerUpdated(val participant: DyteMeetingParticipant) : DyteEventType()

  /**
   * Represents a started meeting recording.
   *
   */
  object OnMeetingRecordingStarted : DyteEventType()

  /**
   * Represents a stopped meeting recording.
   *
   */
  object OnMeetingRecordingStopped : DyteEventType()

  /**
   * Represents a meeting page update event.
   *
   * @param isNextPagePossible if next page is possible.
   * @param isPreviousPagePossible if previous page is possible
   */
  class OnMeetingPageUpdate(
    val isNextPagePossible: Boolean,
    val isPreviousPagePossible: Boolean
  ) : DyteEventType()

  /**
   * Represents meeting polls event.
   *
   * @param polls meeting polls.
   */
  class OnMeetingPollsReceived(val polls: List<DytePollMessage>) : DyteEventType()

  /**
   * Represents a new meeting poll event.
   *
   * @param poll meeting poll.
   */
  class OnNewMeetingPollReceived(val poll: DytePollMessage) : DyteEventType()

  /**
   * Represents new meeting chat messages event.
   *
   * @param messages new meeting chat messages.
   */
  class OnMeetingMessagesReceived(val messages: List<DyteChatMessage>) : DyteEventType()

  /**
   * Represents a new meeting chat message event.
   *
   * @param message  new meeting chat message.
   */
  class OnNewMeetingMessageReceived(val message: DyteChatMessage) : DyteEventType()

  /**
   * Represents camera error event.
   *
   */
  class OnCameraError(val message: String?) : DyteEventType()

  /**
   * Represents camera disconnected event.
   *
   */
  object OnCameraDisconnected : DyteEventType()

  /**
   * Represents camera freezed event.
   *
   */
  class OnCameraFreezed(val message: String?) : DyteEventType()

  /**
   * Represents camera opening event.
   *
   */
  class OnCameraOpening(val message: String?) : DyteEventType()

  /**
   * Represents camera first frame event.
   *
   */
  object OnFirstFrameAvailable : DyteEventType()

  /**
   * Represents camera closed event.
   *
   */
  object OnCameraClosed : DyteEventType()

  object OnMeetingRoomJoinedWithoutCameraPermission : DyteEventType()

  object OnMeetingRoomJoinedWithoutMicPermission : DyteEventType()

  class OnMeetingRoomJoinFailed(val exception: Exception) : DyteEventType()

  object OnSelfUpdate : DyteEventType()

  object OnHostKicked : DyteEventType()

  class OnPeerUpdate(val participant: DyteMeetingParticipant) : DyteEventType()

  class OnPeerPageUpdate(val gridInfo: GridInfo) : DyteEventType()

  class OnActiveParticipantsChanged(val activeParticipants: List<DyteMeetingParticipant>) : DyteEventType()

  class OnPeerScreenShareStarted(val participant: DyteMeetingParticipant) : DyteEventType()

  class OnPeerScreenShareEnded(val participant: DyteMeetingParticipant) : DyteEventType()

  class OnMeetingRecordingError(val error: Exception) : DyteEventType()

  class OnMeetingRecordingStateUpdate(val state: DyteRecordingState) : DyteEventType()

  class OnMicrophoneInitError(val message: String) : DyteEventType()

  class OnMicrophoneStartError(val message: String) : DyteEventType()

  class OnMicrophoneError(val message: String) : DyteEventType()

  class OnPluginEnabled(val plugin: DytePlugin) : DyteEventType()

  class OnPluginDisabled(val plugin: DytePlugin) : DyteEventType()

  class OnPluginMessage(val message: JsonObject) : DyteEventType()

  class OnPluginFileRequest(val plugin: DytePlugin) : DyteEventType()

  class OnSelfWaitListStatusUpdate(val waitListStatus: WaitListStatus) : DyteEventType()

  class OnWaitListPeerJoined(val participant: DyteWaitlistedParticipant) : DyteEventType()

  class OnWaitListPeerAccepted(val participant: DyteWaitlistedParticipant) : DyteEventType()

  class OnWaitListPeerRejected(val participant: DyteWaitlistedParticipant) : DyteEventType()

  class OnWaitListPeerClosed(val participant: DyteWaitlistedParticipant) : DyteEventType()

  object OnWebinarPresentRequest : DyteEventType()

  class OnWebinarPresentRequestAdded(val participant: RequestToPresentParticipant) : DyteEventType()

  class OnWebinarPresentRequestAccepted(val participant: RequestToPresentParticipant) : DyteEventType()

  class OnWebinarPresentRequestRejected(val participant: RequestToPresentParticipant) : DyteEventType()

  class OnWebinarPresentRequestClosed(val participant: RequestToPresentParticipant) : DyteEventType()

  class OnWebinarPresentRequestWithdrawn(val participant: RequestToPresentParticipant) : DyteEventType()

  object OnWebinarStartedPresenting : DyteEventType()

  object OnWebinarStoppedPresenting : DyteEventType()

  object OnLiveStreamStarting : DyteEventType()

  object OnLiveStreamStarted : DyteEventType()

  object OnLiveStreamEnding : DyteEventType()

  object OnLiveStreamEnded : DyteEventType()

  object OnLiveStreamErrored : DyteEventType()

  class OnViewerCountUpdated(val count: Int) : DyteEventType()

  class OnStageCountUpdated(val count: Int) : DyteEventType()

  class OnLiveStreamStageRequestsUpdated(val requests: List<LiveStreamStageRequestPeer>) : DyteEventType()
}
