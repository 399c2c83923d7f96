/*
 * Live stream callbacks for four lifecycle steps, an error, the viewer and stage counts, and the
 * stage request list. Each has an empty default.
 */
package io.evbenor.core.listeners

import io.evbenor.core.controllers.LiveStreamStageRequestPeer

interface DyteLiveStreamEventsListener {
    fun onLiveStreamStarting() {}
    fun onLiveStreamStarted() {}
    fun onLiveStreamEnding() {}
    fun onLiveStreamEnded() {}
    fun onLiveStreamErrored() {}
    fun onViewerCountUpdated(count: Int) {}
    fun onStageCountUpdated(count: Int) {}
    fun onStageRequestsUpdated(requests: List<LiveStreamStageRequestPeer>) {}
}
