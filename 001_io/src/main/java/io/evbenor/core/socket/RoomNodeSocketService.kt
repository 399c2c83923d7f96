package io.evbenor.core.socket

/**
 * Query parameters added to the socket connection URL.
 */
private const val QUERY_PARAM_ROOM_URL = "roomURL"

private const val QUERY_PARAM_PEER_ID = "peerId"

private const val QUERY_PARAM_AUTH_TOKEN = "authToken"

private const val QUERY_PARAM_VERSION = "version"

private const val VERSION = "0.5.0"
