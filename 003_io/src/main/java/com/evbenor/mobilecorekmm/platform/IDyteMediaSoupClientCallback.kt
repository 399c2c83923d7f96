/*
 * Callback for send and receive transport connection and produce events, with parameters passed as
 * strings; only onProduce returns a value.
 */
package com.evbenor.mobilecorekmm.platform

interface IDyteMediaSoupClientCallback {

    fun onSendTransportConnected(transportId: String, dtlsParameters: String)
    fun onReceiveTransportConnected(transportId: String, dtlsParameters: String)
    fun onProduce(
        transportId: String,
        kind: String,
        rtpParameters: String,
        appData: String?
    ): String
}
