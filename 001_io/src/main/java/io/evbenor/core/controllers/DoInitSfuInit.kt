package io.evbenor.core.controllers

import io.evbenor.core.media.IDyteHive
import io.evbenor.core.platform.IDyteMediaSoupUtils

internal class DoInitSfuInit(private val controller: Controller) {
    fun run() {
        // Only a true useHive selects Hive; false or null selects MediaSoup.
        if (controller.useHive == true) {
            // Initialize Hive based SFU utility
            (controller._sfuUtils as IDyteHive).init()
        } else {
            // Initialize Media Soup based SFU utility
            (controller._sfuUtils as IDyteMediaSoupUtils).init(controller)
        }
    }
}
