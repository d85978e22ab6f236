/*
 * Retrieves a digital key from a legacy lock by running a state machine fed by BLE broadcast
 * intents. handleIntent turns GATT connection, service discovery and data intents into BleEvents.
 * prepareFlow builds the transition tree once, and onStart attaches handlers to the states. The
 * normal path is: services discovered, then CONNECTED_WITH_SERVICES, then READ_PROTOCOL_INFO reads
 * a characteristic, then a six-character reply becomes a ProtocolInfo, then
 * HANDLE_PROTOCOL_VERSION checks the version, asks the callback for the key and hands it to a
 * pending flow. A disconnect or unexpected response goes back to IDLE, where onDisconnect ends
 * execution using stateMachine.error, flags, digitalKey and pendingFlow.
 */
package com.oblevex.justinmobile.obscured

import android.bluetooth.BluetoothGattCharacteristic
import android.content.Context
import android.content.Intent
import com.oblevex.justinmobile.sdk.ble.JustinBleService
import com.oblevex.justinmobile.sdk.common.DigitalKeyRetrieveParams
import com.oblevex.justinmobile.sdk.exceptions.JustinException
import com.oblevex.justinmobile.sdk.util.commons.util.logger.LoggerFactory
import java.util.UUID

/**
 * Implementation of [BleConnection] to be used to connect to a legacy lock.
 */
internal class LegacyBleConnection(
    context: Context,
    justinBleService: JustinBleService,
    justinBluetoothDevice: BluetoothDeviceInfo
) : AbstractKeyOperation(context, justinBleService, justinBluetoothDevice) {
    private val logger = LoggerFactory.getLogger(LegacyBleConnection::class.java)

    /**
     * The listener must already be set by prepareFlow, otherwise the !! throws. Both disconnect
     * and unexpectedResponse events end in onDisconnect, which reads whatever error a handler
     * stored first.
     */
    override fun onStart() {
        listener!!
            // STATE
            .onState(BleState.IDLE) { ctx: FlowContext ->
                onIdle(ctx)
            }
            // EVENT
            .onEvent(BleEvent.disconnect) { event: FlowEvent ->
                onDisconnect(this, event)
            }
            .onEvent(BleEvent.unexpectedResponse) { event: FlowEvent ->
                onDisconnect(this, event)
            }
            .onStateExit(BleState.CONNECTING) { ctx: FlowContext ->
                onConnecting(ctx)
            }
            .onState(BleState.CONNECTED_WITH_SERVICES) { ctx: FlowContext ->
                onConnectedWithServices(
                    this, ctx
                )
            }
            .onState(BleState.READ_PROTOCOL_INFO, object : StateHandler<FlowContext> {
                override fun handle(context: FlowContext) {
                    onReadProtocolInfo(context)
                }

                private fun onReadProtocolInfo(context: FlowContext) {
                    logger.debug("READ_PROTOCOL_INFO")
                    // Exactly one GATT service is expected. A null list, an empty list or several
                    // services set error 409 and disconnect, and onDisconnect passes the current
                    // digitalKey along for 409.
                    val services = bleService.supportedGattServices
                    if (services == null || services.size != 1) {
                        logger.debug("NO_SERVICES_FOUND_ERROR")
                        context.error = JustinException(409)
                        context.handleEvent(BleEvent.disconnect)
                        return
                    }
                    val service = services[0]
                    val characteristicUUID =
                        UUID.fromString("B6E60002-E2E3-BC82-4C72-929D0D29CA17")
                    // The Java result is assigned to a non-null type, so a service without this
                    // characteristic throws here instead of taking the disconnect path.
                    val characteristic: BluetoothGattCharacteristic = service.getCharacteristic(characteristicUUID)
                    // A failed read disconnects with no error set, so onDisconnect reports 400. A
                    // successful read only starts the request, and the value arrives later as
                    // ACTION_DATA_AVAILABLE in handleIntent.
                    val readResult = bleService.readCharacteristic(characteristic)
                    if (!readResult) {
                        context.handleEvent(BleEvent.disconnect)
                    } else {
                        logger.debug("VERSION INFO SUCCESSFULLY READ")
                    }
                }
            })
            .onState(BleState.HANDLE_PROTOCOL_VERSION, object : StateHandler<FlowContext> {
                override fun handle(context: FlowContext) {
                    getVersion(context)
                }

                private fun getVersion(flowContext: FlowContext) {
                    logger.debug("HANDLE_PROTOCOL_VERSION")

                    logger.debug("Device version: ${stateMachine.protocolInfo?.version}")

                    // This runs before the version check, so it happens on both the supported and
                    // the unsupported path.
                    unregisterReceiver()

                    // The result is true only when the version is non-null, non-empty and accepted
                    // by ReceiverOptions. A non-null version implies protocolInfo is non-null, so
                    // the inner !! holds.
                    val supportedVersion =
                        stateMachine.protocolInfo?.version.let {
                            !it.isNullOrEmpty() && ReceiverOptions.isSupported(
                                stateMachine.protocolInfo!!.version
                            )
                        }
                    if (supportedVersion) {
                        // The key is looked up by the installation and unit ids from the reply. A
                        // null protocolInfo gives a null key.
                        digitalKey = stateMachine.protocolInfo?.let {
                            internalCallback.retrieveKey(
                                DigitalKeyRetrieveParams(
                                    it.installationInfo?.installationId,
                                    it.installationInfo?.unitId
                                )
                            )
                        }
                        if (digitalKey == null) {
                            logger.debug("Got null digital key")
                            flowContext.error = JustinException(402)
                            flowContext.handleEvent(BleEvent.disconnect)
                            return
                        }
                        // The pending flow is built from the lock's version and shares the
                        // service, callback and flags with this connection. If no flow comes back,
                        // the connection disconnects without an error, which gives 400.
                        this@LegacyBleConnection.pendingFlow =
                            ReceiverOptions.buildPendingFlow(
                                stateMachine.protocolInfo?.version!!,
                                context,
                                bleService,
                                internalCallback,
                                flags
                            )

                        if (pendingFlow == null) {
                            flowContext.handleEvent(BleEvent.disconnect)
                            return
                        }

                        // From here the pending flow carries the key onward. This state machine
                        // stays in HANDLE_PROTOCOL_VERSION until a disconnect moves it to IDLE.
                        pendingFlow!!.onKeyReady(digitalKey!!)
                    } else {
                        logger.debug("Error managing received version")
                        // An unsupported or missing version ends the run with error 412.
                        val error = JustinException(412)
                        flowContext.error = error
                        logger.warn(
                            error.message!!
                        )
                        flowContext.handleEvent(
                            BleEvent.disconnect
                        )
                    }
                }
            })
    }

    /**
     * The tree is built only once per instance, so later runs reuse the same listener. Every
     * non-idle state also accepts disconnect back to IDLE, and READ_PROTOCOL_INFO also accepts
     * unexpectedResponse. From IDLE, only connectedWithServices moves the flow forward.
     */
    override fun prepareFlow() {
        if (this.listener != null) {
            return
        }

        this.listener =
            FlowBuilder.start(BleState.IDLE)
                .withStates(
                    FlowBuilder.on(BleEvent.connectedWithServices)
                        .goTo(BleState.CONNECTED_WITH_SERVICES)
                        .then(
                            FlowBuilder.on(BleEvent.readProtocolInfo)
                                .goTo(BleState.READ_PROTOCOL_INFO)
                                .then(
                                    FlowBuilder.on(BleEvent.receivedProtocolInfo)
                                        .goTo(BleState.HANDLE_PROTOCOL_VERSION)
                                        .then(
                                            FlowBuilder.on(BleEvent.disconnect)
                                                .goTo(BleState.IDLE),
                                        ),
                                    FlowBuilder.on(BleEvent.unexpectedResponse)
                                        .goTo(BleState.IDLE),
                                    FlowBuilder.on(BleEvent.disconnect)
                                        .goTo(BleState.IDLE),
                                ),
                            FlowBuilder.on(BleEvent.disconnect)
                                .goTo(BleState.IDLE),
                        ),
                )
                .withOptions(FlowOptions())
    }

    override fun handleIntent(intent: Intent) {
        val action = intent.action
        logger.debug("Action: $action State: ${stateMachine.currentState}")

        when (action) {
            JustinBleService.ACTION_GATT_CONNECTED -> {
                flags.isConnected = true
            }

            // A link drop sets error 406 only when a flow is in progress. A drop while IDLE just
            // clears the flag and does not end execution again.
            JustinBleService.ACTION_GATT_DISCONNECTED -> {
                flags.isConnected = false
                if (stateMachine.currentState != BleState.IDLE) {
                    logger.debug("ACTION_GATT_DISCONNECTED received")
                    stateMachine.error = JustinException(406)
                    stateMachine.handleEvent(BleEvent.disconnect)
                }
            }

            JustinBleService.ACTION_GATT_SERVICES_DISCOVERED -> {
                // Service discovery starts the flow only while the operation is running and the
                // link is up. Otherwise it is logged and ignored, and the machine stays where it
                // was.
                if (flags.isRunning && flags.isConnected) {
                    logger.debug("Triggering connectedWithServices when: ${stateMachine.currentState.description}")
                    stateMachine.handleEvent(BleEvent.connectedWithServices)
                } else {
                    logger.warn(
                        String.format(
                            "Triggered connectedWithServices when running: %s and connected: %s",
                            flags.isRunning,
                            flags.isConnected
                        )
                    )
                }
            }

            JustinBleService.ACTION_DATA_AVAILABLE -> {
                val data = intent.getStringExtra(JustinBleService.EXTRA_DATA)
                logger.debug("Received data: $data ${LegacyBleConnection::class.java.name}")
                // Data is only used while a protocol-info reply is awaited. Data arriving in any
                // other state is logged and dropped.
                if (stateMachine.currentState == BleState.READ_PROTOCOL_INFO) {
                    // Exactly six characters are accepted. A null reply, or a reply of any other
                    // length, becomes unexpectedResponse and leads to onDisconnect.
                    if (data != null && data.length == 6) {
                        val protocolInfo =
                            runCatching {
                                ProtocolInfo(data, InstallationVersion.VERSION_BLE_1)
                            }
                        // A parse failure raises unexpectedResponse. getOrNull then returns null,
                        // so nothing else is done for that reply.
                        if (protocolInfo.isFailure) {
                            stateMachine.handleEvent(BleEvent.unexpectedResponse)
                        }
                        val protocolInfoSuccess = protocolInfo.getOrNull()
                        if (protocolInfoSuccess != null) {
                            stateMachine.protocolInfo = protocolInfoSuccess
                            // Only version "01" moves the flow on. Any other version is stored but
                            // sends no event, so the machine stays in READ_PROTOCOL_INFO.
                            if (protocolInfoSuccess.version.compareTo("01") == 0) {
                                stateMachine.handleEvent(BleEvent.receivedProtocolInfo)
                            }
                        }
                    } else {
                        stateMachine.handleEvent(BleEvent.unexpectedResponse)
                    }
                } else {
                    logger.debug("New data and not in READ_PROTOCOL_INFO")
                }
            }
        }
    }

    companion object {
        private fun onConnecting(flowContext: FlowContext) {
        }

        private fun onIdle(flowContext: FlowContext) {}

        /**
         * Entering the state immediately fires readProtocolInfo, which moves the flow to
         * READ_PROTOCOL_INFO and its characteristic read.
         */
        private fun onConnectedWithServices(connection: LegacyBleConnection, flowContext: FlowContext) {
            connection.logger.debug("CONNECTED AND GOT SERVICES")
            flowContext.handleEvent(BleEvent.readProtocolInfo)
        }

        /**
         * Handles [BleEvent.disconnect] events generated in this [BleStateMachine].
         * @param connection The instance of the BLE connection to interact with being able to access the
         *  state machine and others.
         * @param event The event that is triggered causing the branch to become active.
         */
        private fun onDisconnect(connection: LegacyBleConnection, event: FlowEvent) {
            val error = connection.stateMachine.error
            if (error != null) {
                // The key is kept for error 409, and for error 406 while the pending flow still
                // reports itself active. For example, a GATT drop after the handoff sets 406, so
                // an active pending flow lets the retrieved key be passed along. All other errors
                // pass a null key.
                val shouldKeepKey = when {
                    error.errorCode == 409 -> true
                    error.errorCode == 406 && connection.pendingFlow != null ->
                        connection.pendingFlow!!.isActive
                    else -> false
                }
                connection.finishExecution(error, true, if (shouldKeepKey) connection.digitalKey else null)
            } else {
                // A disconnect with no recorded error, such as a failed read, is reported as
                // JustinException(400).
                connection.finishExecution(JustinException(400), true)
            }
        }
    }
}
