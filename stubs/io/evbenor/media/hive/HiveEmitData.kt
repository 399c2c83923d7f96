// Stand-in for the maker's Hive SFU client io.evbenor.media (no registry serves it): an event a transport or producer emits.
package io.evbenor.media.hive

data class HiveEmitData(val eventName: String, val data: Any?)
