/*
 * Checks how V1PresetMapper and V2PresetMapper turn preset data into miscellaneous permissions.
 * These cover whether the view type has a stage, whether stage access is allowed, must be
 * requested or is denied, spotlight, and the recorder type. V1 cases are built from model objects
 * directly. V2 cases are decoded from JSON through BaseApiService.json, so they also exercise the
 * V2 preset's field names.
 */
package io.evbenor.core.network.info.mapper

import io.evbenor.core.models.DyteMediaPermission.ALLOWED
import io.evbenor.core.models.DyteMediaPermission.CAN_REQUEST
import io.evbenor.core.models.DyteMediaPermission.NOT_ALLOWED
import io.evbenor.core.network.BaseApiService
import io.evbenor.core.network.info.RecorderType
import io.evbenor.core.network.models.ParticipantPreset
import io.evbenor.core.network.models.UserPresetPermissionsModel
import io.evbenor.core.network.models.UserPresetProduce
import io.evbenor.core.network.models.UserPresetVideo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Stage and spotlight rest on these: who is on a stage and whether one may join it or must ask. */
@RunWith(RobolectricTestRunner::class)
class PresetMapperTest {
    @Test
    fun presetsBecomeStageAndRecorderPermissions() {
        val allowedVideo = UserPresetProduce(video = UserPresetVideo(allow = true))
        // A group call with allowed video and spotlight has no stage, ALLOWED access and spotlight
        // on.
        val v1 = V1PresetMapper(UserPresetPermissionsModel(viewType = "GROUP_CALL", produce = allowedVideo, canSpotLight = true))
            .getMiscellaneousPermissions()
        assertEquals(Triple(false, ALLOWED, true), Triple(v1.stageEnabled, v1.stageAccess, v1.canSpotlight))
        // Asking to produce outranks an allowed video; a webinar has a stage.
        val v1Asks = V1PresetMapper(UserPresetPermissionsModel(viewType = "WEBINAR", produce = allowedVideo, requestProduce = true))
            .getMiscellaneousPermissions()
        assertEquals(true to CAN_REQUEST, v1Asks.stageEnabled to v1Asks.stageAccess)

        // A group call with video NOT_ALLOWED and audio CAN_REQUEST has no stage and CAN_REQUEST
        // access. The recorder type RECORDER is read by its name.
        val v2 = preset("GROUP_CALL", """"stageAccess":"","recorderType":"RECORDER"""", "NOT_ALLOWED", "CAN_REQUEST")
        assertEquals(Triple(false, CAN_REQUEST, RecorderType.RECORDER), Triple(v2.stageEnabled, v2.stageAccess, v2.recorderType))
        // An explicit stageAccess wins over the media; an unknown recorder type is no recorder.
        val v2Explicit = preset("LIVESTREAM", """"stageAccess":"NOT_ALLOWED","recorderType":"BOT"""", "ALLOWED", "ALLOWED")
        // LIVESTREAM, like WEBINAR in the V1 case, turns stageEnabled on; GROUP_CALL does not in
        // either mapper.
        assertEquals(Triple(true, NOT_ALLOWED, RecorderType.NONE), Triple(v2Explicit.stageEnabled, v2Explicit.stageAccess, v2Explicit.recorderType))
    }

    /**
     * Fills a complete V2 preset JSON with the given view type, the extra permission keys placed
     * first, and the video and audio canProduce values. All other permissions are fixed, so only
     * these inputs vary between cases.
     */
    private fun preset(viewType: String, extra: String, video: String, audio: String) = V2PresetMapper(
        BaseApiService.json.decodeFromString<ParticipantPreset>(
            """{"name":"p","config":{"view_type":"$viewType","media":{"video":{},"screenshare":{}},"max_video_streams":{},
            "max_screenshare_count":0},"permissions":{$extra,"canEditDisplayName":true,"hiddenParticipant":false,
            "showParticipantList":true,"acceptWaitingRequests":false,"waitingRoomType":"SKIP","disableParticipantAudio":false,
            "disableParticipantVideo":false,"kickParticipant":false,"pinParticipant":false,"canRecord":false,
            "media":{"video":{"canProduce":"$video"},"audio":{"canProduce":"$audio"},"screenshare":{"canProduce":"NOT_ALLOWED"}},
            "plugins":{"canStart":true,"canClose":true},"polls":{"canCreate":true,"canVote":true,"canView":true},
            "chat":{"public":{"canSend":true,"text":true,"files":true},"private":{"canSend":true,"canReceive":true,"text":true,"files":true}}}}"""
        )
    ).getMiscellaneousPermissions()
}
