/*
 * Base for operations that connect to a BLE device, watch broadcast intents and report at most one
 * result or failure to a caller callback. start stores the key and callback, runs the subclass
 * hooks prepareFlow and onStart, resets the FlowContext to IDLE, connects by address and registers
 * a receiver that passes every intent to handleIntent. Subclasses report through internalCallback.
 * finishExecution and cancel tear down the receiver, the key, the state and the GATT link.
 */
package com.oblevex.justinmobile.obscured

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.oblevex.justinmobile.sdk.ble.JustinBleService
import com.oblevex.justinmobile.sdk.common.DigitalKeyRetrieveParams
import com.oblevex.justinmobile.sdk.exceptions.JustinException
import com.oblevex.justinmobile.sdk.model.DigitalKey
import com.oblevex.justinmobile.sdk.util.commons.util.logger.ILogger
import com.oblevex.justinmobile.sdk.util.commons.util.logger.LoggerFactory

/**
 * Base class for operations over MD.
 */
internal abstract class AbstractKeyOperation(
    val context: Context,
    val bleService: JustinBleService,
    private var device: BluetoothDeviceInfo
) : BleConnection {
    protected var digitalKey: DigitalKey? = null

    private var receiver: BroadcastReceiver? = null
    /**
     * This is the caller's callback, reached only through internalCallback. cancel sets it to
     * null, so later events are dropped.
     */
    private var callback: KeyRetrievalCallback? = null

    private val logger: ILogger = LoggerFactory.getLogger(AbstractKeyOperation::class.java)

    val stateMachine = FlowContext()

    val flags: OperationFlags = OperationFlags()

    var pendingFlow: PendingFlow? = null

    var listener : OperationListener? = null


    /**
     * Function to prepare the flow element before being started.
     */
    protected abstract fun prepareFlow()

    /**
     * Method used to execute init stages in the inheritor.
     */
    protected abstract fun onStart()

    /**
     * Method used inside onReceive, to pass the intent from the base class to the inheritor.<br></br>
     * This method is used as the equivalent to onReceive.
     *
     * @param intent the broadcasted intent.
     */
    protected abstract fun handleIntent(intent: Intent)

    /**
     * Aborts the flow.
     * @param ex exception to notify the exception
     * @param forceDisconnect any potential connection exists that needs to be forced off.
     * @param key digital key passed on with the failure
     */
    fun finishExecution(
        ex: JustinException,
        forceDisconnect: Boolean = true,
        key: DigitalKey? = null
    ) {
        // Clears the key and receiver and sets IDLE before notifying. The failure reaches the
        // caller only if the run is still active.
        logger.debug("Finishing execution with $ex and force $forceDisconnect")

        digitalKey = null

        unregisterReceiver()
        stateMachine.currentState = BleState.IDLE

        if (forceDisconnect) {
            disconnectGatt()
        }

        // notify inner listener
        internalCallback.onFailure(ex, key)
    }

    override fun setDevice(device: BluetoothDeviceInfo) {
        this.device = device
    }

    /**
     * Disconnects the GATT.
     */
    private fun disconnectGatt() {
        logger.debug("tryDisconnectGattIfConnected")

        // If disconnect throws, close is skipped, and the error is swallowed so teardown still
        // completes.
        try {
            bleService.disconnect()
            bleService.close()
        } catch (ignore: Exception) {
        }
    }

    override fun cancel() {
        logger.debug("Canceling MasterDeviceManager processes...")
        // Clearing isActive first stops internalCallback from forwarding anything raised during
        // teardown.
        flags.isActive = false
        flags.isCancelling = false
        unregisterReceiver()

        callback = null
        digitalKey = null
        disconnectGatt()

        stateMachine.currentState = BleState.IDLE
        pendingFlow?.stop()

        logger.debug("MasterDeviceManager processes cancelled")
    }

    val internalCallback: KeyRetrievalCallback = object : KeyRetrievalCallback {
        // Returns null when the run is inactive or no callback is set. Unlike onEvent and
        // onFailure, it leaves isActive on, so it can be called repeatedly within a run.
        override fun retrieveKey(params: DigitalKeyRetrieveParams): DigitalKey? {
            if (flags.isActive) {
                if (callback != null) {
                    return callback!!.retrieveKey(params)
                }
            }

            return null
        }

        override fun onEvent(event: OperationResult) {
            if (flags.isActive) {
                flags.isActive = false
                if (callback != null) {
                    callback!!.onEvent(event)
                }
            }
        }

        override fun onFailure(exception: JustinException?, key: DigitalKey?) {
            if (flags.isActive) {
                flags.isActive = false
                if (callback != null) {
                    callback!!.onFailure(exception, key)
                }
            }
        }
    }

    override fun start(
        digitalKey: DigitalKey?,
        requestedKeyVersion: Int,
        callback: KeyRetrievalCallback
    ) {
        flags.isActive = true
        flags.isCancelling = false

        this.digitalKey = digitalKey
        this.callback = callback
        this.pendingFlow = null

        logger.debug("Starting flow version " )

        prepareFlow()

        // execute init
        onStart()
        // Runs after onStart and then forces IDLE, so the flow begins from IDLE whatever onStart
        // set.
        stateMachine.reset()
        stateMachine.currentState = BleState.IDLE

        // launch listener callback
        listener?.onOperationStarted(true, stateMachine)

        // An empty address skips connect and counts as a failed connection.
        val connected = if (device.address.isNotEmpty()) {
            bleService.connect(device.address)
        } else {
            false
        }

        if (connected == false) {
            // A failed connection is first offered to the state machine as a disconnect event. For
            // example, an empty address gives connected false; if handleEvent returns false, the
            // run ends with code 400 and a forced disconnect.
            if (!stateMachine.handleEvent(BleEvent.disconnect)) {
                finishExecution(JustinException(400))
                return
            }
        }

        // Drops any receiver left from an earlier run, so only one forwards intents.
        unregisterReceiver()
        val newReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                handleIntent(intent)
            }
        }
        receiver = newReceiver

        // Registration comes last, so a run ended by the 400 path never registers a receiver.
        ReceiverRegistrar.register(context, newReceiver, ReceiverOptions.defaultOptions())
    }

    /**
     * Unregister event receiver.
     */
    fun unregisterReceiver(): Boolean {
        // Any exception, such as for a receiver already removed or never set, yields false. The
        // receiver field is never cleared.
        try {
            context.unregisterReceiver(receiver)
            return true
        } catch (ignore: Exception) {
            return false
        }
    }
}
