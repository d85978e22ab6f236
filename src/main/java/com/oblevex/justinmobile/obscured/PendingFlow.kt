/*
 * Base for key flows that start once a connection hands over the lock's key, plus the receiver
 * setup they share. onKeyReady passes the key to the subclass's start, and a key stored with
 * setDigitalKey marks the run active until stop clears it. stop unregisters the run's receiver,
 * drops the key and calls reset, which subclasses extend. ReceiverOptions chooses the flow for a
 * protocol version and the broadcasts to hear, and ReceiverRegistrar registers a receiver for
 * them.
 */
package com.oblevex.justinmobile.obscured

import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import android.os.Build
import com.oblevex.justinmobile.sdk.ble.JustinBleService
import com.oblevex.justinmobile.sdk.model.DigitalKey

/** The flow that runs once a connection has the lock's key: started by onKeyReady. */
internal abstract class PendingFlow(
    val context: Context,
    val bleService: JustinBleService,
    val processStatus: OperationFlags
) : KeyReadyListener {
    /**
     * The subclass sets this when it registers. clearState unregisters it but keeps the reference.
     */
    var receiver: BroadcastReceiver? = null
    var isWriteInProgress = false
    private var key: DigitalKey? = null

    val digitalKey: DigitalKey?
        get() = key

    /** A run holds the key until it ends. */
    val isActive: Boolean
        get() = hasDigitalKey()

    abstract fun start(digitalKey: DigitalKey)

    override fun onKeyReady(digitalKey: DigitalKey) = start(digitalKey)

    fun setDigitalKey(digitalKey: DigitalKey?) {
        key = digitalKey
    }

    fun hasDigitalKey() = key != null

    open fun reset() {
        isWriteInProgress = false
    }

    /** Stops listening to the BLE broadcasts (a finished run, or before registering again). */
    fun clearState() {
        // runCatching absorbs the IllegalArgumentException Android throws for an unregistered
        // receiver, so a repeated call, or a call before any registration, has no effect.
        receiver?.let { runCatching { context.unregisterReceiver(it) } }
    }

    /**
     * The receiver goes first, so no broadcast reaches the run after its key is gone.
     */
    fun stop() {
        clearState()
        setDigitalKey(null)
        reset()
    }
}

/** The receivers' broadcasts and the protocol versions the SDK runs. */
internal class ReceiverOptions(val filter: IntentFilter) {
    companion object {
        private val SUPPORTED_VERSIONS = setOf("01")

        /**
         * Covers all six actions JustinBleService broadcasts.
         */
        fun defaultOptions() = ReceiverOptions(IntentFilter().apply {
            addAction(JustinBleService.ACTION_GATT_CONNECTED)
            addAction(JustinBleService.ACTION_GATT_DISCONNECTED)
            addAction(JustinBleService.ACTION_GATT_SERVICES_DISCOVERED)
            addAction(JustinBleService.ACTION_DATA_AVAILABLE)
            addAction(JustinBleService.ACTION_DATA_WRITE_FINISHED)
            addAction(JustinBleService.ACTION_GATT_WROTE_DESCRIPTOR)
        })

        /**
         * Matches the text exactly: "01" is supported, while "1" and "02" are not, so
         * buildPendingFlow returns null for them.
         */
        fun isSupported(version: String) = version in SUPPORTED_VERSIONS

        /** The key flow for the lock's protocol [version]; null when it is not supported. */
        fun buildPendingFlow(
            version: String,
            context: Context,
            bleService: JustinBleService,
            callback: KeyRetrievalCallback,
            flags: OperationFlags
        ): PendingFlow? = if (isSupported(version)) BleDigitalKeyProcess(context, bleService, callback, flags) else null
    }
}

internal object ReceiverRegistrar {
    /** The broadcasts come from this app only: not exported where Android asks (API 33+). */
    fun register(context: Context, receiver: BroadcastReceiver, options: ReceiverOptions) {
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, options.filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            context.registerReceiver(receiver, options.filter)
        }
    }
}
