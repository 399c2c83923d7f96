/*
 * Carries a produce request's transport, kind, RTP parameters and app data as nullable strings.
 */
package com.evbenor.mobilecorekmm.models

data class ProduceData(
    val transportId:String?,
    val kind:String?,
    val rtpParameters:String?,
    val appData:String?
)
