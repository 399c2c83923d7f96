package io.evbenor.core.network.models

import kotlinx.serialization.Serializable

/**
 * Nothing reads the features; the answer is only decoded.
 */
@Serializable
class FeaturesData
