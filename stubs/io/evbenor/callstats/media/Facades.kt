// Stand-in for the maker's call-stats client io.evbenor.callstats (no registry serves it): producers and consumers as call stats sees them.
package io.evbenor.callstats.media

import io.evbenor.media.hive.HiveConsumer
import io.evbenor.media.hive.HiveProducer

class ConsumerFacade(val isHive: Boolean, val hiveConsumer: HiveConsumer)

class ProducerFacade(val isHive: Boolean, val hiveProducer: HiveProducer)
