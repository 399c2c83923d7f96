/*
 * Contract for stage control: event setup, pending access requests, requesting or cancelling
 * access, joining and leaving, and kick, grant and deny by id or for all, with every action
 * suspending.
 */
package io.evbenor.core.controllers.stage

import io.evbenor.core.models.DyteJoinedMeetingParticipant

interface IStageController {
    fun setupEvents()

    val accessRequests: List<DyteJoinedMeetingParticipant>

    suspend fun requestAccess()

    suspend fun cancelRequestAccess()

    suspend fun join()

    suspend fun leave()

    suspend fun kick(id: String)

    suspend fun grantAccess(id: String)

    suspend fun grantAccessAll()

    suspend fun denyAccess(id: String)

    suspend fun denyAccessAll()
}
