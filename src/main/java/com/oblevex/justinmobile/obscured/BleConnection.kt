/*
 * Declares a BLE lock operation: setDevice names the lock, start runs it with a key and reports
 * through the callback, and cancel stops it. OperationFlags carries the active, cancelling and
 * connected flags that a connection and its flow share.
 */
package com.oblevex.justinmobile.obscured

import com.oblevex.justinmobile.sdk.model.DigitalKey

/** An operation against one lock over BLE (see BleConnectionFactory). */
internal interface BleConnection {
    fun start(digitalKey: DigitalKey?, requestedKeyVersion: Int, callback: KeyRetrievalCallback)

    fun setDevice(device: BluetoothDeviceInfo)

    fun cancel()
}

/** The lock to connect to: its Bluetooth address and whether it speaks the Bluenet protocol. */
internal data class BluetoothDeviceInfo(val address: String, val isBluenet: Boolean)

/** State shared by a connection and its pending flow. */
internal class OperationFlags {
    @Volatile
    var isActive = false

    @Volatile
    var isCancelling = false

    @Volatile
    var isConnected = false

    /** A run is going on: the same flag as isActive. */
    val isRunning: Boolean
        get() = isActive

    fun setBusy(busy: Boolean) {
        isActive = busy
    }
}
