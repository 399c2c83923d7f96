/*
 * Keeps a local list of participants waiting to enter the meeting and turns host actions and
 * incoming notifications into listener events. Accept, reject and accept-all first check the self
 * participant's waiting-room permission, then hand the request to a subclass hook, and only on
 * Success update the list and emit. The add, remove and refresh methods change the list directly,
 * with no permission check. Every emission through this class also pushes a participant update, so
 * room-wide listeners see the new waitlist.
 */
package io.evbenor.core.waitingroom

import io.evbenor.core.Result
import io.evbenor.core.controllers.ParticipantController
import io.evbenor.core.events.EventEmitter
import io.evbenor.core.events.InternalEvents
import io.evbenor.core.feat.DyteWaitlistedParticipant
import io.evbenor.core.feat.ParticipantFlags
import io.evbenor.core.host.IHostController
import io.evbenor.core.listeners.DyteParticipantEventsListener
import io.evbenor.core.listeners.DyteWaitlistEventsListener
import io.evbenor.core.models.DyteRoomParticipants
import io.evbenor.core.models.DyteSelfParticipant
import io.evbenor.core.network.info.SelfPermissions
import io.evbenor.core.observability.DyteLogger

import kotlinx.coroutines.CoroutineScope

internal abstract class BaseWaitlistController(
  protected val internalEventsEmitter: EventEmitter<InternalEvents>,
  protected val selfParticipant: DyteSelfParticipant,
  protected val scope: CoroutineScope,
  private val participantController: ParticipantController,
  private val hostController: IHostController,
) : EventEmitter<DyteWaitlistEventsListener>(),
  IWaitlistController, InternalEvents {

  /**
   * Subclasses do the actual request here. The base class touches the list only after one of these
   * hooks returns Success, so a failed call leaves the entry in place.
   */
  protected abstract suspend fun acceptWaitlistedRequestInternal(waitlistedParticipant: DyteWaitlistedParticipant): Result<Unit, Exception>
  protected abstract suspend fun rejectWaitlistedRequestInternal(waitlistedParticipant: DyteWaitlistedParticipant): Result<Unit, Exception>
  /**
   * May return fewer participants than it was given. Only the returned ones are removed and
   * announced.
   */
  protected abstract suspend fun acceptAllWaitingRequestsInternal(waitlist: List<DyteWaitlistedParticipant>): Result<List<DyteWaitlistedParticipant>, Exception>

  /**
   * Read once when the controller is built. Every check below uses this same reference.
   */
  protected val selfPermissions: SelfPermissions = selfParticipant.permissions

  protected val logger: DyteLogger = DyteLogger

  /**
   * Holds one entry per id, because addParticipantToWaitlist skips ids already present.
   */
  override val waitlistedParticipants = ArrayList<DyteWaitlistedParticipant>()

  override suspend fun acceptAllWaitingRequests() {
    if (!selfPermissions.waitingRoom.canAcceptRequests) {
      logger.warn("WaitlistController::acceptAllWaitingRequests::self cannot accept requests")
      return
    }

    if (waitlistedParticipants.isEmpty()) {
      logger.info("WaitlistController::acceptAllWaitingRequests::waiting room empty")
      return
    }

    // A snapshot goes to the hook, so entries added or removed while it suspends do not change
    // what is sent.
    val copyList = waitlistedParticipants.toList()

    when (val acceptedParticipants = acceptAllWaitingRequestsInternal(waitlist = copyList)) {
      is Result.Failure -> {
        logger.error("WaitlistController::acceptAllWaitingRequests", acceptedParticipants.value)
      }

      is Result.Success -> {
        // For example, with three waiting and two returned, the third stays listed and gets no
        // event. On Failure nothing is removed.
        acceptedParticipants.value.forEach { acceptedParticipant ->
          waitlistedParticipants.remove(acceptedParticipant)
          emitEvent {
            it.onWaitListParticipantAccepted(acceptedParticipant)
          }
        }
      }
    }
  }

  override suspend fun acceptWaitlistedRequest(dyteMeetingParticipant: DyteWaitlistedParticipant) {
    if (!selfPermissions.waitingRoom.canAcceptRequests) {
      logger.warn("WaitlistController::acceptWaitlistedRequest::self cannot accept request")
      return
    }

    val operationResult = acceptWaitlistedRequestInternal(dyteMeetingParticipant)

    when (operationResult) {
      is Result.Failure -> {
        logger.error("WaitlistController::acceptWaitlistedRequest::failed for ${dyteMeetingParticipant.id}", operationResult.value)
      }

      is Result.Success -> {
        waitlistedParticipants.remove(dyteMeetingParticipant)
        emitEvent {
          it.onWaitListParticipantAccepted(dyteMeetingParticipant)
        }
      }
    }
  }

  override suspend fun rejectWaitlistedRequest(dyteMeetingParticipant: DyteWaitlistedParticipant) {
    // Rejecting is gated by the same canAcceptRequests flag as accepting.
    if (!selfPermissions.waitingRoom.canAcceptRequests) {
      logger.warn("WaitlistController::rejectWaitlistedRequest::self cannot reject request")
      return
    }

    val operationResult = rejectWaitlistedRequestInternal(dyteMeetingParticipant)

    when (operationResult) {
      is Result.Failure -> {
        logger.error("WaitlistController::rejectWaitlistedRequest::failed for ${dyteMeetingParticipant.id}", operationResult.value)
      }

      is Result.Success -> {
        waitlistedParticipants.remove(dyteMeetingParticipant)
        emitEvent {
          it.onWaitListParticipantRejected(dyteMeetingParticipant)
        }
      }
    }
  }

  fun addParticipantToWaitlist(
    id: String,
    userId: String?,
    displayName: String?,
  ) {
    // A missing userId or displayName becomes an empty string. The remaining fields get fixed
    // defaults.
    val participant =
      DyteWaitlistedParticipant(
        id,
        userId ?: "",
        displayName ?: "",
        null,
        false,
        null,
        ParticipantFlags(false, false, false),
        "",
        participantController,
        this,
        scope,
      )

    // A repeated join for an id already waiting adds nothing and emits no joined event.
    val isPresentInList = waitlistedParticipants.any {
      participant.id == it.id
    }

    if (!isPresentInList) {
      waitlistedParticipants.add(participant)
      emitEvent {
        it.onWaitListParticipantJoined(participant)
      }
    }
  }

  /**
   * An unknown id returns quietly with no event.
   */
  fun removeParticipantFromWaitlist(peerId: String) {
    val participant = waitlistedParticipants.firstOrNull {
      it.id == peerId
    } ?: return

    waitlistedParticipants.remove(participant)
    emitEvent {
      it.onWaitListParticipantClosed(participant)
    }
  }

  /**
   * Removes the entry just like removeParticipantFromWaitlist, but reports it as accepted rather
   * than closed.
   */
  fun refreshWaitlistOnPeerJoined(peerId: String) {
    val participant = waitlistedParticipants.firstOrNull {
      it.id == peerId
    } ?: return

    waitlistedParticipants.remove(participant)
    emitEvent {
      it.onWaitListParticipantAccepted(participant)
    }
  }

  /**
   * Each waitlist event is followed by an onUpdate to participant listeners, carrying a fresh
   * DyteRoomParticipants built with this controller. One change therefore produces two emissions.
   */
  override fun emitEvent(event: (DyteWaitlistEventsListener) -> Unit) {
    super.emitEvent(event)
    participantController.emitEvent { it: DyteParticipantEventsListener ->
      it.onUpdate(DyteRoomParticipants(participantController, hostController, this))
    }
  }
}
