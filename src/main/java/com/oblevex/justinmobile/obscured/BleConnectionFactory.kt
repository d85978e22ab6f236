package com.oblevex.justinmobile.obscured

import android.content.Context
import com.oblevex.justinmobile.sdk.ble.JustinBleService
import java.util.concurrent.ConcurrentHashMap

/**
 * Singleton class in charge of returning an implementation of [BleConnection] to perform some operation
 * against a lock, like digital key retrieve.
 */
internal object BleConnectionFactory {
    /**
     * At most one connection per protocol type is kept for the life of the process and reused by
     * later calls.
     */
    private val connections: ConcurrentHashMap<ConnectionType, BleConnection> = ConcurrentHashMap()

    private enum class ConnectionType {
        LEGACY,
        BLUENET
    }

    /**
     * Returns a connection object according to the protocol type to properly operate against the lock contained
     * in [justinBluetoothDevice]. If the connection for the given [BluetoothDeviceInfo.isBluenet] already exists,
     * then it re-uses it and replaces the existing [BluetoothDeviceInfo] with [justinBluetoothDevice].
     * @param context The context of the app to properly interact with Bluetooth.
     * @param justinBleService The object encapsulating the BLE communication interface.
     * @param justinBluetoothDevice The object containing the information of the lock to gather a connection to.
     */
    fun getConnection(
        context: Context,
        justinBleService: JustinBleService,
        justinBluetoothDevice: BluetoothDeviceInfo
    ): BleConnection {
        val result: BleConnection
        if (!justinBluetoothDevice.isBluenet) {
            // putIfAbsent keeps the first instance. A new connection is still built on every call
            // and dropped when one exists. The context and service of later calls are therefore
            // not applied; only the device is.
            connections.putIfAbsent(
                ConnectionType.LEGACY,
                LegacyBleConnection(context, justinBleService, justinBluetoothDevice)
            )
            result = connections[ConnectionType.LEGACY]!!
        } else {
            connections.putIfAbsent(
                ConnectionType.BLUENET,
                BleActivator(context, justinBleService, justinBluetoothDevice)
            )
            result = connections[ConnectionType.BLUENET]!!
        }
        // Without this, a reused connection would still target the previous device.
        result.setDevice(justinBluetoothDevice)

        return result
    }
}
