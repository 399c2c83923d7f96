/*
 * Works out the local user's stage rights from the preset's media permissions, where audio and
 * video each count separately.
 */
package io.evbenor.core.controllers

import io.evbenor.core.models.DyteMediaPermission

public class WebinarController(
    controllerContainer: IControllerContainer
) : BaseController(controllerContainer), IWebinarController {
  /**
   * True when either medium only allows a request, for example audio CAN_REQUEST with video
   * ALLOWED.
   */
  public override fun canJoinStage(): Boolean {
    return controllerContainer.presetController.permissions.media.audioPermission == DyteMediaPermission.CAN_REQUEST
        || controllerContainer.presetController.permissions.media.video.permission == DyteMediaPermission.CAN_REQUEST
  }

  /**
   * True when either audio or video is ALLOWED, so the user can go on stage without asking first.
   */
  public override fun shouldJoinStage(): Boolean {
    return controllerContainer.presetController.permissions.media.audioPermission == DyteMediaPermission.ALLOWED
        || controllerContainer.presetController.permissions.media.video.permission == DyteMediaPermission.ALLOWED
  }
}
