// Stand-in for the maker's call-stats client io.evbenor.callstats (no registry serves it): the client's network details.
package io.evbenor.callstats

class IPDetails
