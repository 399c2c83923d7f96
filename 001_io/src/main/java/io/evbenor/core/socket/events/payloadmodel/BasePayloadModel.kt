package io.evbenor.core.socket.events.payloadmodel

import kotlinx.serialization.Serializable

/**
 * Base of every room-node payload the response parser returns.
 */
@Serializable
abstract class BasePayloadModel
