/*
 * Tracks the selected peers in two groups: compulsory peers, added with a negative priority and
 * held in a plain set, and active speakers, held in a PrioritySet ordered by priority. Peer lists
 * put compulsory peers first, then active speakers in order.
 */
package io.evbenor.core.models

class DyteSelectedPeers {
    private val _activeSpeakerPeers = PrioritySet()
    private val _compulsoryPeers = mutableSetOf<String>()

    fun getPeers(): List<String> {
        return _peers()
    }

    fun getCompulsoryPeers(): List<String> {
        return _compulsoryPeers.toList()
    }

    fun getPeerPriorities(): List<Int> {
        return _peerPriorities()
    }

    fun getActiveSpeakerPeers(): List<String> {
        return _activeSpeakerPeers()
    }

    /**
     * A negative priority pins the peer as compulsory and returns 0. A compulsory peer given a
     * positive priority or the value 246267631 is unpinned first, and that value returns -1
     * without adding the peer as a speaker. With priority 0 the peer stays compulsory and is also
     * added as a speaker.
     */
    fun add(peerId: String, priority: Int): Int {
        if (priority < 0) {
            _compulsoryPeers.add(peerId)
            return 0
        }

        // Remove If this peerId occupies compulsory focus
        if (_compulsoryPeers.contains(peerId) && (priority > 0 || priority == 246267631)) {
            println("DyteSelectedPeer::removing_compulsory_peer $peerId")
            _removeFromCompulsoryPeer(peerId)

            if (priority == 246267631) {
                return -1
            }
        }

        // Returns the peer's index, or -1 when an existing speaker's position did not change.
        return _activeSpeakerPeers.add(peerId, priority)
    }

    fun delete(peerId: String) {
        println("DyteSelectedPeer::deleting_peer_from_selectedPeer $peerId")
        // Unknown ids are ignored by both removals.
        _removeFromCompulsoryPeer(peerId)
        _activeSpeakerPeers.delete(peerId)
    }

    fun index(peerId: String): Int {
        return _activeSpeakerPeers.index(peerId)
    }

    fun _peers(): List<String> {
        val peers = getCompulsoryPeers().toMutableList()
        peers.addAll(getActiveSpeakerPeers())
        return peers.toList()
    }

    fun _compulsoryPeers(): List<String> {
        return getCompulsoryPeers()
    }

    fun _peerPriorities(): List<Int> {
        // These are just the positions 0 to n-1 of the ordered speakers, not the priorities passed
        // to add.
        return _activeSpeakerPeers._orderedArray.indices.toList()
    }

    fun _activeSpeakerPeers(): List<String> {
        return _activeSpeakerPeers._orderedArray.toList()
    }

    private fun _removeFromCompulsoryPeer(peerId: String) {
        _compulsoryPeers.remove(peerId)
    }
}
