/*
 * Keeps at most one BluetoothGatt, opened by connect and released by close, and turns its
 * asynchronous callbacks into broadcasts to this app. readCharacteristic, writeCharacteristic and
 * enableCharacteristicIndication return only whether Android accepted the request; the outcome
 * arrives later as a broadcast. Every connection starts service discovery. Only successful reads,
 * writes, discoveries and descriptor writes are broadcast, so a failed request produces no
 * broadcast at all.
 */
package com.oblevex.justinmobile.sdk.ble

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.content.Intent
import com.oblevex.justinmobile.obscured.ConnectionTimer
import com.oblevex.justinmobile.obscured.toHex
import java.util.UUID

/**
 * The BLE link to one lock. Wraps Android's BluetoothGatt and reports what happens on it with the
 * com.oblevex.bluetooth broadcasts (sent to this app only) that the key flows' receivers handle:
 * read values and indications come as ACTION_DATA_AVAILABLE with EXTRA_DATA in hex.
 */
@SuppressLint("MissingPermission")
class JustinBleService(private val context: Context) {

    /**
     * connect replaces this and close nulls it, and each read, write or indication request returns
     * false while it is null.
     */
    private var gatt: BluetoothGatt? = null

    /** The services found on the connected lock; null before a connection. */
    val supportedGattServices: List<BluetoothGattService>?
        get() = gatt?.services

    /** Starts connecting to the lock at [address]; false when Bluetooth or the address is unusable. */
    fun connect(address: String): Boolean {
        // The address must be in upper-case colon form, e.g. "00:11:22:AA:BB:CC"; lower case fails
        // the check.
        val adapter = (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager?)?.adapter
        if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(address)) return false
        // Releasing the earlier client first means a new connect never leaves the old GATT open.
        close()
        ConnectionTimer.start()
        // autoConnect false asks for a direct connection now, and TRANSPORT_LE keeps dual-mode
        // devices on Low Energy.
        gatt = adapter.getRemoteDevice(address).connectGatt(context, false, callback, BluetoothDevice.TRANSPORT_LE)
        return gatt != null
    }

    fun disconnect() {
        // The GATT object is kept, so the drop is still reported as ACTION_GATT_DISCONNECTED.
        gatt?.disconnect()
    }

    fun close() {
        // After close, Android sends this object no more callbacks, so no disconnect broadcast
        // follows.
        gatt?.close()
        gatt = null
    }

    /**
     * The value read arrives as ACTION_DATA_AVAILABLE.
     */
    fun readCharacteristic(characteristic: BluetoothGattCharacteristic): Boolean =
        gatt?.readCharacteristic(characteristic) ?: false

    /** Writes the characteristic's current value. */
    @Suppress("DEPRECATION")
    fun writeCharacteristic(characteristic: BluetoothGattCharacteristic): Boolean =
        gatt?.writeCharacteristic(characteristic) ?: false

    /** Turns indications of [characteristic] on or off, at the lock too (its client configuration descriptor). */
    @Suppress("DEPRECATION")
    fun enableCharacteristicIndication(characteristic: BluetoothGattCharacteristic, enable: Boolean): Boolean {
        val gatt = gatt ?: return false
        // This only routes changes to this client on the phone; the descriptor write below is what
        // makes the lock send them.
        if (!gatt.setCharacteristicNotification(characteristic, enable)) return false
        val descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG) ?: return false
        // The disable value turns off notifications and indications alike.
        descriptor.value =
            if (enable) BluetoothGattDescriptor.ENABLE_INDICATION_VALUE else BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE
        // Completion is reported as ACTION_GATT_WROTE_DESCRIPTOR.
        return gatt.writeDescriptor(descriptor)
    }

    /**
     * These callbacks run on a Binder thread and only broadcast; receivers registered without a
     * handler get the broadcasts on the main thread.
     */
    private val callback = object : BluetoothGattCallback() {
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            // The status is ignored, and newState alone decides which broadcast goes out.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                broadcast(ACTION_GATT_CONNECTED)
                gatt.discoverServices()
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                broadcast(ACTION_GATT_DISCONNECTED)
            }
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            if (status == BluetoothGatt.GATT_SUCCESS) broadcast(ACTION_GATT_SERVICES_DISCOVERED)
        }

        // API 33 and later call this overload with the value. The deprecated overload below serves
        // older versions and reads c.value.
        override fun onCharacteristicRead(gatt: BluetoothGatt, c: BluetoothGattCharacteristic, value: ByteArray, status: Int) {
            if (status == BluetoothGatt.GATT_SUCCESS) broadcast(ACTION_DATA_AVAILABLE, value)
        }

        @Deprecated("before API 33")
        override fun onCharacteristicRead(gatt: BluetoothGatt, c: BluetoothGattCharacteristic, status: Int) {
            if (status == BluetoothGatt.GATT_SUCCESS) broadcast(ACTION_DATA_AVAILABLE, c.value)
        }

        // Indications share ACTION_DATA_AVAILABLE with reads, so receivers cannot tell them apart
        // by action.
        override fun onCharacteristicChanged(gatt: BluetoothGatt, c: BluetoothGattCharacteristic, value: ByteArray) {
            broadcast(ACTION_DATA_AVAILABLE, value)
        }

        @Deprecated("before API 33")
        override fun onCharacteristicChanged(gatt: BluetoothGatt, c: BluetoothGattCharacteristic) {
            broadcast(ACTION_DATA_AVAILABLE, c.value)
        }

        override fun onCharacteristicWrite(gatt: BluetoothGatt, c: BluetoothGattCharacteristic, status: Int) {
            if (status == BluetoothGatt.GATT_SUCCESS) broadcast(ACTION_DATA_WRITE_FINISHED)
        }

        override fun onDescriptorWrite(gatt: BluetoothGatt, d: BluetoothGattDescriptor, status: Int) {
            if (status == BluetoothGatt.GATT_SUCCESS) broadcast(ACTION_GATT_WROTE_DESCRIPTOR)
        }
    }

    private fun broadcast(action: String, data: ByteArray? = null) {
        // setPackage limits delivery to this app's receivers.
        val intent = Intent(action).setPackage(context.packageName)
        // Only reads and indications attach EXTRA_DATA, as hex text.
        if (data != null) intent.putExtra(EXTRA_DATA, data.toHex())
        context.sendBroadcast(intent)
    }

    companion object {
        const val ACTION_GATT_CONNECTED = "com.oblevex.bluetooth.ACTION_GATT_CONNECTED"
        const val ACTION_GATT_DISCONNECTED = "com.oblevex.bluetooth.ACTION_GATT_DISCONNECTED"
        const val ACTION_GATT_SERVICES_DISCOVERED = "com.oblevex.bluetooth.ACTION_GATT_SERVICES_DISCOVERED"
        const val ACTION_DATA_AVAILABLE = "com.oblevex.bluetooth.ACTION_DATA_AVAILABLE"
        const val ACTION_DATA_WRITE_FINISHED = "com.oblevex.bluetooth.ACTION_DATA_WRITE_FINISHED"
        const val ACTION_GATT_WROTE_DESCRIPTOR = "com.oblevex.bluetooth.ACTION_GATT_WROTE_DESCRIPTOR"
        const val EXTRA_DATA = "com.oblevex.bluetooth.EXTRA_DATA"

        /** The standard client characteristic configuration descriptor. */
        val CLIENT_CHARACTERISTIC_CONFIG: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
    }
}
