/*
 * Drives one digital key exchange with a lock over BLE as a chain of states. start() enables
 * indications, and the descriptor-written broadcast then triggers writing the key's IDD-and-AT
 * tag. The device's nonce reply triggers writing that nonce encrypted with the key's cipher tag,
 * and the device's final reply becomes an OperationResult handed to processCallback. The broadcast
 * receiver parses device replies and posts events into processState, while the callbacks
 * registered on stateMachine perform the GATT writes. processState carries the current state,
 * nonce and result between these steps, and a disconnect or malformed reply sends the flow back to
 * IDLE with a failure reported.
 */
package com.oblevex.justinmobile.obscured

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.oblevex.justinmobile.sdk.ble.JustinBleService
import com.oblevex.justinmobile.sdk.common.OpResult
import com.oblevex.justinmobile.sdk.common.OpResult.Group
import com.oblevex.justinmobile.sdk.exceptions.JustinException
import com.oblevex.justinmobile.sdk.model.DigitalKey
import com.oblevex.justinmobile.sdk.util.commons.util.logger.LoggerFactory
import java.util.UUID

/**
 * Runs a digital key operation over BLE
 */
internal class BleDigitalKeyProcess(
    context: Context,
    justinBleService: JustinBleService,
    private val processCallback: KeyRetrievalCallback,
    justinProcessStatus: OperationFlags
) : PendingFlow(context, justinBleService, justinProcessStatus) {

    private val logger = LoggerFactory.getLogger(BleDigitalKeyProcess::class.java)
    /**
     * Shared by the receiver and the state callbacks and reused across runs. It is cleared in
     * start(), and its currentState decides which branch of ACTION_DATA_AVAILABLE handles a reply.
     */
    private var processState = ProcessContext()
    /**
     * Null until buildTransitions() runs in init. buildStateMachine() registers through safe
     * calls, so it needs this set first or its registrations are skipped.
     */
    private var stateMachine: OperationListener? = null

    /**
     * Putting the flow back in IDLE makes ACTION_DATA_AVAILABLE ignore replies until the next
     * start(), because neither reply branch matches IDLE.
     */
    override fun reset() {
        super.reset()
        processState.currentState = BleState.IDLE
    }

    /**
     * Order matters here. The key must be set before the state callbacks read its tags. The
     * receiver must be registered before indications are enabled, so the descriptor-written
     * broadcast that drives the next step is not missed.
     */
    override fun start(digitalKey: DigitalKey) {
        setDigitalKey(digitalKey)
        isWriteInProgress = true
        clearState()
        registerReceiver()

        processState.clear()
        processState.currentState = BleState.IDLE
        // The listener is notified with the freshly cleared context before the first event is
        // posted.
        stateMachine?.onOperationStarted(true, processState)

        // first step: enable indications
        processState.handleEvent(BleEvent.enableIndication)
    }


    /**
     * The state check means a failure is reported at most once per run: after the first abort the
     * state is IDLE, so later disconnects or errors do nothing. The key is passed back only if one
     * is still held.
     */
    private fun abortProcess() {
        if (processState.currentState != BleState.IDLE) {
            processState.currentState = BleState.IDLE

            clearState()

            processCallback.onFailure(JustinException(406),
                if ( hasDigitalKey()) digitalKey else null)
        }
    }

    /**
     * Register a receiver to handle ble stack updates
     */
    private fun registerReceiver() {
        // The receiver object is created once per instance and reused by later runs, while
        // registration below happens on every call.
        if (receiver == null) {
            receiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    // Every broadcast, whatever its action, is dropped with a failure when the
                    // connection flag is already false.
                    if (!processStatus.isConnected) {
                        processCallback.onFailure(JustinException(407))
                        return
                    }
                    when (intent.action) {
                        JustinBleService.ACTION_GATT_CONNECTED -> {
                            processStatus.isConnected = true
                        }
                        // A disconnect mid-run clears the write flag and aborts, which reports
                        // failure unless the flow was already IDLE.
                        JustinBleService.ACTION_GATT_DISCONNECTED -> {
                            logger.debug("ACTION_GATT_DISCONNECTED received")
                            processStatus.isConnected = false
                            isWriteInProgress = false
                            abortProcess()
                        }
                        JustinBleService.ACTION_DATA_WRITE_FINISHED -> {
                            isWriteInProgress = false
                            logger.debug("ACTION_DATA_WRITE_FINISHED")
                        }
                        JustinBleService.ACTION_DATA_AVAILABLE -> {
                            val payload = intent.getStringExtra(JustinBleService.EXTRA_DATA)
                            logger.debug("ACTION_DATA_AVAILABLE: $payload when ${processState.currentState}")
                            // A reply is read according to the state the flow is waiting in.
                            // Replies arriving in any other state are only logged.
                            if (processState.currentState == BleState.WRITE_IDD_AND_AT) {
                                // The expected form is "03" followed by 32 hex chars, a 16-byte
                                // nonce. A 34-char reply starting "03" stores its last 32 chars as
                                // the nonce, while any other length or prefix ends the run.
                                if (payload?.length == 34 && payload.substring(0,2) == "03") {
                                    // keep track of the nonce
                                    processState.nonce = payload.substring(2)
                                    processState.handleEvent(BleEvent.writeIddAndAtAck)
                                } else {
                                    processState.handleEvent(BleEvent.unexpectedResponse)
                                }
                            } else if (processState.currentState == BleState.WRITE_SIGNED_RANDOM) {
                                // The nonce is consumed here, before the payload is checked; a
                                // reply under 4 chars, without the "05" prefix or with a non-hex
                                // tag ends the run as an unexpected response.
                                val nonce = processState.nonce
                                processState.nonce = null
                                if (payload == null || payload.isEmpty() || payload.length < 4) {
                                    processState.handleEvent(BleEvent.unexpectedResponse)
                                    return
                                }
                                // Layout is "05", a 2-hex-char result tag, then optional TLVs.
                                if (payload.substring(0,2) == "05") {
                                    // Characters 2..3 hold the result tag; for the reply "05A1",
                                    // resTag is the byte parsed from "A1".
                                    val resTagStr = payload.substring(2,4)
                                    val resTag = if (HexUtils.isHex(resTagStr)) {
                                        HexUtils.parseByte(resTagStr)
                                    } else null

                                    if (resTag != null) {
                                        var optionalAuditResults: ByteArray? = null
                                        try {
                                            // TLVs are decoded only when at least one byte (two
                                            // hex chars) follows the tag, so a bare "05xx" reply
                                            // yields a one-byte result.
                                            if (payload.length >= 6) {
                                                val tlvsStr = payload.substring(4)
                                                val tlvs = TlvCodec().decode(
                                                    HexUtils.parseHex(
                                                        tlvsStr
                                                    )
                                                )
                                                val auditTlvs = ArrayList<Tlv>()
                                                for (t in tlvs) {
                                                    if (t.tag == 1L) {
                                                        // A tag-1 TLV is kept only if its value is 16 bytes
                                                        // and the nonce has at least 26 hex chars. It is
                                                        // paired with the first 26 hex chars (13 bytes) of
                                                        // the nonce as tag 2. Each qualifying TLV re-encodes
                                                        // the growing list, so the last encoding holds every
                                                        // pair found.
                                                        if (nonce != null && nonce.length >= 26 && t.getLength() == 16) {
                                                            val nonceStr = nonce.substring(0,26)
                                                            val nonceTlv = Tlv(
                                                                2,
                                                                HexUtils.parseHex(
                                                                    nonceStr
                                                                )
                                                            )
                                                            auditTlvs.add(t) // AUDID
                                                            auditTlvs.add(nonceTlv) // NONCE
                                                            optionalAuditResults =
                                                                TlvCodec().encode(auditTlvs)
                                                        }
                                                    }
                                                }
                                            }
                                        } catch (e: Exception) {
                                            // A malformed TLV section does not fail the operation.
                                            // The error is logged, and the result keeps whatever
                                            // audit data was encoded before the error, or falls
                                            // back to the bare tag byte.
                                            logger.error("Error parsing audits: " + e.localizedMessage)
                                        }
                                        val result: ByteArray
                                        // For the reply "0500" the result is the single byte 0x00.
                                        // With audit data, the tag byte is packed together with
                                        // the encoded audit TLVs.
                                        result = if (optionalAuditResults == null) {
                                            byteArrayOf(resTag)
                                        } else {
                                            TagPacker.pack(
                                                resTag,
                                                optionalAuditResults
                                            )
                                        }
                                        // The result is stored before the event is posted, because
                                        // the PROCESS_OK callback reads it from the context.
                                        processState.result = OperationResult(result)

                                        processState.handleEvent(BleEvent.writeRandomSignedAck)
                                    } else {
                                        processState.handleEvent(BleEvent.unexpectedResponse)
                                    }
                                } else {
                                    processState.handleEvent(BleEvent.unexpectedResponse)
                                }
                            }
                        }
                        JustinBleService.ACTION_GATT_WROTE_DESCRIPTOR -> {
                            logger.debug("ACTION_GATT_WROTE_DESCRIPTOR received")

                            // when we receive this event, we've enabled indications for the only characteristic
                            // of the only service we've subscribed to
                            processState.handleEvent(BleEvent.writeIddAndAt)
                        }
                    }
                }
            }
        }
        // Registration happens on every start(), using the receiver object built above.
        ReceiverRegistrar.register(context, receiver!!, ReceiverOptions.defaultOptions())
    }

    /**
     * Only ACCEPTED and REJECTED results count as a completed operation and go to onEvent. A
     * missing result or any other group is mapped to an exception through ErrorMapper. Either way
     * the run ends with state cleared, the busy flag off, the flow in IDLE and the key released.
     */
    private fun onProcessOk(processContext: ProcessContext) {
        logger.debug("ENTER PROCESS_OK")
        val group = processContext.result?.justinResult?.let { OpResult.getGroup(it.opResult) } ?: Group.UNKNOWN_RESULT
        if (group == Group.ACCEPTED || group == Group.REJECTED) {
            processCallback.onEvent(processContext.result!!)
        } else {
            processCallback.onFailure(ErrorMapper.toException(processContext.result?.justinResult?.opResult))
        }
        clearState()
        processStatus.setBusy(false)
        processState.currentState = BleState.IDLE
        setDigitalKey(null)
    }

    /**
     * The transitions are nested: each then() lists the events allowed from the state just
     * entered. From every non-idle state, disconnect returns to IDLE. unexpectedResponse is
     * accepted only while waiting for the IDD-and-AT reply or the signed-random reply, the two
     * states in which the receiver posts it.
     */
    private fun buildTransitions() {
        if (stateMachine != null) return  // already built

        val process = FlowBuilder.start(BleState.IDLE)
            .withStates(
                FlowBuilder.on(BleEvent.enableIndication).goTo(BleState.ENABLE_INDICATION)
                    .then(
                        FlowBuilder.on(BleEvent.writeIddAndAt).goTo(BleState.WRITE_IDD_AND_AT)
                            .then(
                                FlowBuilder.on(BleEvent.writeIddAndAtAck).goTo(BleState.WRITE_SIGNED_RANDOM)
                                    .then(
                                        FlowBuilder.on(BleEvent.writeRandomSignedAck).goTo(
                                            BleState.PROCESS_OK)
                                            .then(
                                                FlowBuilder.on(BleEvent.disconnect)
                                                    .goTo(BleState.IDLE)
                                            ),
                                        FlowBuilder.on(BleEvent.unexpectedResponse)
                                            .goTo(BleState.IDLE),
                                        FlowBuilder.on(BleEvent.disconnect).goTo(BleState.IDLE)
                                    ),
                                FlowBuilder.on(BleEvent.unexpectedResponse).goTo(BleState.IDLE),
                                FlowBuilder.on(BleEvent.disconnect).goTo(BleState.IDLE)
                            ),
                        FlowBuilder.on(BleEvent.disconnect).goTo(BleState.IDLE)
                    )
            )
            .withOptions(FlowOptions())

        stateMachine = process
    }

    /**
     * Attaches the work done on entering each state and the handlers for the two failure events.
     * Each callback casts the event it receives back to ProcessContext.
     */
    private fun buildStateMachine() {
        stateMachine
            ?.onState(BleState.ENABLE_INDICATION) { m: FlowEvent? ->
                val context = m as ProcessContext?
                logger.debug(String.format("CALLBACK RANDOM NONCE READ: %s", context?.nonce))

                // Getting the supported gatt services
                val gattServices = bleService.supportedGattServices

                // Make sure we have our gatt services
                if (gattServices == null || gattServices.size != 1) {
                    // Exactly one GATT service is expected, and any other count ends the run
                    // through the disconnect event.
                    logger.debug("GATT services not found, disconnecting...")
                    context?.handleEvent(BleEvent.disconnect)
                    return@onState
                }

                // Getting the indication characteristic from our gatt service
                val characteristic =
                    gattServices[0].getCharacteristic(UUID.fromString("B6E60002-E2E3-BC82-4C72-929D0D29CA17"))
                //EnableIndications
                run {
                    // Success posts no event here; the flow advances only when the receiver sees
                    // the descriptor-written broadcast.
                    if (!bleService.enableCharacteristicIndication(
                            characteristic,
                            true
                        )
                    ) {
                        logger.debug("Impossible to enable indications, disconnecting...")
                        context?.handleEvent(BleEvent.disconnect)
                        return@onState
                    }
                    logger.debug("INDICATION SUCCESSFULLY ENABLED")
                }
            }
            ?.onState(BleState.WRITE_IDD_AND_AT) { m: FlowEvent? ->
                val context = m as ProcessContext?

                // Getting the supported gatt services
                val gattServices = bleService.supportedGattServices
                // The key must carry the IDD-and-AT tag; without it the run ends through
                // disconnect before anything is written.
                val tagId = TagId(KnownTags.iddAndAtTag())
                val keyTag = digitalKey?.getKeyTag(tagId)

                // Make sure we have our gatt services
                if (gattServices == null || gattServices.size != 1 || keyTag == null) {
                    context?.handleEvent(BleEvent.disconnect)
                    return@onState
                }

                // Getting the write characteristic from our gatt service
                val characteristic =
                    gattServices[0].getCharacteristic(UUID.fromString("B6E60003-E2E3-BC82-4C72-929D0D29CA17"))
                // Write
                characteristic.value = TagPacker.pack("02".toByte(), keyTag.rawData)
                // The "02" prefix here and "04" below are parsed as decimal strings, giving bytes
                // 2 and 4. A failed write posts disconnect; otherwise the flow waits for the
                // device's "03" reply in the receiver.
                if (!bleService.writeCharacteristic(characteristic)) {
                    context?.handleEvent(BleEvent.disconnect)
                }
                logger.debug("WROTE IDD AND AT: " + context?.currentState?.description)
            }
            ?.onState(BleState.READ_RANDOM_NONCE) { m: FlowEvent? ->
                triggerWriteRandomSigned(m as ProcessContext)
            }
            ?.onState(BleState.WRITE_SIGNED_RANDOM) { m: FlowEvent? ->
                val context = m as ProcessContext?
                logger.debug("NOTIFICATION WROTE CALLBACK RECEIVED")

                // Getting the supported gatt services
                val gattServices = bleService.supportedGattServices

                // Make sure we have our gatt services
                if (gattServices == null || gattServices.size != 1 || context?.nonce == null) {
                    // The nonce stored by the receiver is required; without it the run ends
                    // through disconnect.
                    context?.handleEvent(BleEvent.disconnect)
                    return@onState
                }

                // Getting the write characteristic from our gatt service
                val characteristic =
                    gattServices[0].getCharacteristic(UUID.fromString("B6E60003-E2E3-BC82-4C72-929D0D29CA17"))

                // Getting the key for encrypting the random
                val tagId = TagId(KnownTags.cipherKeyTag())
                // Without a cipher tag on the key the block below is skipped, so nothing is
                // written and no event is posted.
                val keyTag = digitalKey?.getKeyTag(tagId)
                // The nonce hex is turned into bytes and encrypted with AES in CBC mode with the
                // default IV. The device answers with the "05" reply handled in the receiver.
                keyTag?.rawData?.let { key ->
                    // Encrypting the random that was sent
                    val encryptedRandom =
                        AesCipher.encrypt(HexUtils.parseHex(context.nonce!!), key, AesCipher.defaultIv(), AesCipher.CipherMode.CBC)

                    // Writing the encrypted random into the characteristic
                    characteristic.value =
                        TagPacker.pack("04".toByte(), encryptedRandom)
                    // A failed write ends the run through disconnect.
                    if (!bleService.writeCharacteristic(characteristic)) {
                        context.handleEvent(BleEvent.disconnect)
                    }
                    logger.debug("ENCRYPTED RANDOM WROTE")
                }
            }
            ?.onState<ProcessContext?>(BleState.PROCESS_OK) { m -> onProcessOk(m as ProcessContext) }
            ?.onEvent<ProcessContext?>(BleEvent.disconnect) { m -> finishProcess(m as ProcessContext) }
            ?.onEvent<ProcessContext?>(BleEvent.unexpectedResponse) { m -> finishProcess(m as ProcessContext) }
    }

    /**
     * Handles both disconnect and unexpectedResponse. It reports failure through abortProcess,
     * unless the run was already idle, and then releases the key.
     */
    private fun finishProcess(m: ProcessContext) {
        abortProcess()
        setDigitalKey(null)
    }


    // posts the event that leads to writing the signed random
    private fun triggerWriteRandomSigned(m: ProcessContext) {
        m.handleEvent(BleEvent.writeRandomSigned)
    }

    init {
        // buildTransitions() must run first, because buildStateMachine() registers on the machine
        // it creates.
        buildTransitions()
        buildStateMachine()
    }
}
