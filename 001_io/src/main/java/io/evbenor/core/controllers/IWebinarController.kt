/*
 * Offers canJoinStage and shouldJoinStage as separate boolean checks.
 */
package io.evbenor.core.controllers

interface IWebinarController {
    fun canJoinStage(): Boolean
    fun shouldJoinStage(): Boolean
}
