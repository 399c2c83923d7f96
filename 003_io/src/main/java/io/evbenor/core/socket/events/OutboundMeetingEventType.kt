/*
 * Lists the requests the client sends over the meeting socket, each with its camelCase wire name
 * in type. Unlike the inbound names, these carry no websocket/ prefix, and every string is
 * distinct.
 */
package io.evbenor.core.socket.events

enum class OutboundMeetingEventType(val type: String) {
    GET_ROOM_STATE("getRoomState"),
    GET_ROUTER_RTP_CAPABILITIES("getRouterRtpCapabilities"),
    CREATE_WEB_RTC_TRANSPORT("createWebRtcTransport"),
    JOIN_ROOM("joinRoom"),
    CONNECT_WEB_RTC_TRANSPORT("connectWebRtcTransport"),
    PRODUCE("produce"),
    /**
     * MUTE_VIDEO sends closeProducer, while PAUSE_PRODUCER is a separate request.
     */
    MUTE_VIDEO("closeProducer"),
    PAUSE_PRODUCER("pauseProducer"),
    RESUME_PRODUCER("resumeProducer"),
    MUTE_SELF_AUDIO("muteSelf"),
    UN_MUTE_SELF_AUDIO("unmuteSelf"),
    GET_CHAT_MESSAGES("getChatMessages"),
    SEND_CHAT_MESSAGE("chatMessage"),
    VOTE_POLL("votePoll"),
    GET_POLLS("getPolls"),
    NEW_POLL("newPoll"),
    GET_PAGE("getPage"),
    MUTE_ALL_VIDEO("muteAllVideo"),
    /**
     * Both the all-audio mute and the single-peer audio mute send names ending in New, while their
     * video counterparts do not.
     */
    MUTE_ALL_AUDIO("muteAllNew"),
    KICK_ALL("kickAll"),
    MUTE_PEER_AUDIO("disableAudioPeerNew"),
    MUTE_PEER_VIDEO("disableVideoPeer"),
    KICK_PEER("kick"),
    ADD_ROOM_PLUGIN("addPlugin"),
    REMOVE_ROOM_PLUGIN("removePlugin"),
    PIN_PARTICIPANT("pinPeer"),
    START_PRESENTING("startPresenting"),
    STOP_PRESENTING("stopPresenting"),
    /**
     * Despite its singular-sounding name, this sends acceptAllRequestToJoinStage, whereas
     * rejection sends the single-request rejectRequestToJoinStage.
     */
    ACCEPT_PRESENTING_REQUEST("acceptAllRequestToJoinStage"),
    REJECT_PRESENTING_REQUEST("rejectRequestToJoinStage"),
    REMOVE_PEER_FROM_STAGE("removePeerFromStage"),
    REQUEST_TO_JOIN_STAGE("requestToJoinStage"),
    WITHDRAW_REQUEST_TO_JOIN_STAGE("withdrawRequestToJoinStage"),

    ACCEPT_WAITLIST_REQUEST("acceptWaitingRequest"),
    REJECT_WAITLIST_REQUEST("rejectWaitingRequest"),
    ROOM_MESSAGE("roomMessage"),
    PEER_MESSAGE("peerMessage")
}
