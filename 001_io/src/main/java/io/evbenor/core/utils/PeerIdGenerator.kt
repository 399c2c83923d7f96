package io.evbenor.core.utils

import java.util.UUID

/**
 * Each call gives a new random UUID string, unique in practice.
 */
class PeerIdGenerator {
    fun generate(): String = UUID.randomUUID().toString()
}
