package io.evbenor.core.feat

/**
 * Kind of content a chat message carries.
 */
enum class DyteMessageType {
    /**
     * Text message*/
    TEXT,

    /**
     * Image Message*/
    IMAGE,

    /**
     * File message*/
    FILE
}
