/*
 * Keeps peers in an ordered list, with a map that records each peer's priority and decides
 * membership; smaller priority numbers are inserted nearer the front.
 */
package io.evbenor.core.models

import kotlin.math.max
import kotlin.math.min

class PrioritySet {
    // Map to hold peerId and priority
    private val _map: MutableMap<String, PeerPriorityObject> = mutableMapOf()
    val _orderedArray:MutableList<String> = mutableListOf()

    fun add(peerId: String, priority: Int): Int {
        if (!_map.containsKey(peerId)) {
            _map[peerId] = PeerPriorityObject(peerId, priority)
           // Priority p inserts at index p-1, clamped to 0 to size: priority 1 or less goes first,
           // and priority 5 with two entries goes last, at index 2.
           _orderedArray.add(min(max(priority - 1, 0), _orderedArray.size), peerId)
            return index(peerId)
        }
        // Adding an existing peer removes and reinserts it, returning the new index only if the
        // peer moved, otherwise -1.
        val currIndex = index(peerId)
        delete(peerId)
        val newIndex = add(peerId, priority)
        if (currIndex != newIndex) {
            println("DyteSelectedPeer::add()::new_position_for_active_speaker $currIndex -> $newIndex")
            return newIndex
        }
        return -1
    }

    fun delete(peerId: String) {
        if (_map.containsKey(peerId)) {
            // The index must be read before the map entry is removed, since index returns -1 once
            // the key is gone.
            val idx = index(peerId)
            _map.remove(peerId)

            _orderedArray.removeAt(idx)
        }
    }

    fun index(peerId: String): Int {
        if (_map.containsKey(peerId)) {
            return _orderedArray.indexOf(peerId)
        }
        return -1
    }
}
