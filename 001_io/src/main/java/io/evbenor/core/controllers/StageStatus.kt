/*
 * The two stage positions a participant can hold: on stage or off stage.
 */
package io.evbenor.core.controllers

enum class StageStatus {
    ON_STAGE,
    OFF_STAGE
}
