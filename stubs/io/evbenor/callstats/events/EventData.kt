// Stand-in for the maker's call-stats client io.evbenor.callstats (no registry serves it): the data of a call-stats event.
package io.evbenor.callstats.events

class EventData
