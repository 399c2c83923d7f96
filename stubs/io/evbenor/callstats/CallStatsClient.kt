// Stand-in for the maker's call-stats client io.evbenor.callstats (no registry serves it): the client that is told of producers and consumers
// whose transport closed; it keeps them.
package io.evbenor.callstats

import io.evbenor.callstats.media.ConsumerFacade
import io.evbenor.callstats.media.ProducerFacade

class CallStatsClient {
    val closedConsumers = mutableListOf<ConsumerFacade>()
    val closedProducers = mutableListOf<ProducerFacade>()

    fun registerConsumerListenerOnTransportClose(consumer: ConsumerFacade) {
        closedConsumers += consumer
    }

    fun registerProducerListenerOnTransportClose(producer: ProducerFacade) {
        closedProducers += producer
    }
}
