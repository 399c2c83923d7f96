// Stand-in for the maker's WebRTC wrapper io.evbenor.webrtc (no registry serves it): the shared factory and EGL base.
package io.evbenor.webrtc

import org.webrtc.EglBase
import org.webrtc.PeerConnectionFactory

object WebRtc {
    val rootEglBase: EglBase by lazy { EglBase.create() }

    val peerConnectionFactory: PeerConnectionFactory by lazy {
        PeerConnectionFactory.initialize(
            PeerConnectionFactory.InitializationOptions.builder(ApplicationContextHolder.context).createInitializationOptions()
        )
        PeerConnectionFactory.builder().createPeerConnectionFactory()
    }
}
