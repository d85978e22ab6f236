/*
 * Decodes single-packet commands whose first byte selects OPEN, CLOSE, READ TAG or WRITE TAG, and
 * answers with a leading status byte, followed by tag data for a successful read. processCommand
 * identifies the command and checks it against a two-state machine: READY until an OPEN, CONNECTED
 * until a CLOSE. It then validates the packet length and dispatches to helpers that read or change
 * tags of the selected DigitalKey. The key and the rwEnabled flag are shared state: they are set
 * at construction when the coordinator is not simulated, replaced by a successful OPEN, and
 * consulted by every tag operation. CLOSE, and writes to the audit or R/W enable tag, rewrite the
 * key's audit tag rather than storing the bytes directly.
 */
package com.oblevex.justinmobile.obscured

import com.oblevex.justinmobile.sdk.exceptions.JustinException
import com.oblevex.justinmobile.sdk.model.DigitalKey
import com.oblevex.justinmobile.sdk.util.commons.util.logger.ILogger
import com.oblevex.justinmobile.sdk.util.commons.util.logger.LoggerFactory

/**
 * Each instance owns its own state machine, listener, selected key and R/W flag, so one session's
 * commands must go to the same instance in order.
 */
open class JustinProtocolLayer(
    private val mStateCoordinator: StateCoordinator,
    private val outputInstance: OutputInstance
) {

    private val logger: ILogger = LoggerFactory.getLogger(JustinProtocolLayer::class.java)

    /**
     * Chosen from the packet's first byte by identifyCommand: 0x00 Open, 0x01 Close, 0x02 ReadTag,
     * 0x03 WriteTag.
     */
    private enum class CommandType {
        Open,
        Close,
        ReadTag,
        WriteTag
    }

    /**
     * The value is the status byte every response starts with; non-success results are sent as
     * that single byte alone.
     */
    private enum class ResultCode(val value: Byte) {
        SUCCESS(0x00.toByte()),
        GENERIC_ERROR(0x01.toByte()),
        NOT_FOUND(0x02.toByte())
    }

    /**
     * processCommand reads the current constant from stateListener to decide which commands it
     * accepts.
     */
    private enum class NfcState : ProtocolState {
        READY,
        CONNECTED;

        override fun getStateName(): String {
            return "nfs_state"
        }
    }

    /**
     * processCommand sends OnOpen after answering an OPEN and OnClose after answering a CLOSE,
     * catching InvalidEventException around them.
     */
    private enum class StateEvent : TransitionEvent {
        OnOpen,
        OnClose
    }

    private inner class StateListener : FlowEvent()

    private lateinit var stateMachine: OperationListener
    private lateinit var stateListener: StateListener

    /**
     * Null until a key is retrieved at construction or returned by a successful OPEN; tag reads,
     * tag writes and CLOSE all throw JustinException while it is null.
     */
    private var selectedKey: DigitalKey? = null
    /**
     * When false, writes to tags other than the audit and R/W enable tags are refused with
     * NOT_FOUND.
     */
    private var rwEnabled = false

    init {
        logger.debug("Initializing JustIN Mobile Protocol layer")
        initStateMachine()
        logger.debug("JustIN Mobile Protocol layer initialized")
    }

    /**
     * Throws when no key is selected; otherwise getKeyData returns the key-data tag's raw bytes,
     * and throws itself if that tag is absent.
     */
    open fun getSessionKey(): ByteArray {
        return selectedKey?.let { getKeyData() } ?: throw JustinException("No key selected, cannot provide kN")
    }

    private fun initStateMachine() {
        // Starts in READY, with one OnOpen step to CONNECTED and one OnClose step back.
        stateMachine = FlowBuilder
            .start(NfcState.READY)
            .withStates(
                FlowBuilder.on(StateEvent.OnOpen).goTo(NfcState.CONNECTED).then(
                    FlowBuilder.on(StateEvent.OnClose).goTo(NfcState.READY).then()
                )
            )
            .withOptions(FlowOptions())

        stateListener = StateListener()
        stateMachine.addListener(stateListener)

        // With a non-simulated coordinator the key is loaded up front and writes are enabled; with
        // a SimulatedStateCoordinator nothing is loaded, so tag commands need a successful OPEN
        // first.
        if (mStateCoordinator !is SimulatedStateCoordinator) {
            stateMachine.addListener(StateEvent.OnOpen, stateListener)
            try {
                selectedKey = outputInstance.retrieveKey()
                rwEnabled = true
            } catch (ex: Exception) {
                logger.debug("Failed retrieving Key: ${ex.localizedMessage}")
                selectedKey = null
            }
        }
    }

    /**
     * Returns the response packet for one command; isSession relaxes the access checks of READ TAG
     * and WRITE TAG. An empty packet or unknown first byte throws JustinException from
     * identifyCommand before the state is consulted.
     */
    open fun processCommand(input: ByteArray, isSession: Boolean): ByteArray {
        logger.debug("JustIN Mobile Protocol layer, identifying command for packet: ${input.toHex()}")

        val commandType = identifyCommand(input)
        val nfcState = stateListener.currentState as NfcState
        // Branches that hit return leave the function directly; the others become the value of
        // this try expression.
        return try {
            when (nfcState) {
                NfcState.READY -> {
                    // expected: OPEN
                    if (commandType == CommandType.Open) {
                        logger.debug("JustIN Mobile Protocol layer, treating OPEN command: ${input.toHex()}")
                        val result = validateOpen(input)
                        // Both paths yield one status byte, because buildResponse drops an empty
                        // payload and openResultResponse wraps only the code.
                        val openResponse =
                            if (result == ResultCode.SUCCESS) openResultResponse(processOpenCommand(input)) else buildResponse(
                                result to byteArrayOf()
                            )
                        logger.debug("JustIN Mobile Protocol layer, responding to OPEN command: ${openResponse.toHex()}")
                        // OnOpen is sent whether or not the OPEN succeeded.
                        stateMachine.notifyEvent(StateEvent.OnOpen, stateListener)
                        return openResponse
                    } else {
                        logger.debug("JustIN Mobile Protocol layer, received something aside from OPEN when READY")
                        // A non-OPEN command in READY gets GENERIC_ERROR (0x01) and sends no
                        // event.
                        openResultResponse(ResultCode.GENERIC_ERROR)
                    }
                }
                NfcState.CONNECTED -> {
                    // expected: WRITE_TAG, READ_TAG, CLOSE
                    when (commandType) {
                        CommandType.Open -> {
                            // A repeated OPEN while CONNECTED is refused with 0x01 and leaves the
                            // key untouched.
                            openResultResponse(ResultCode.GENERIC_ERROR)
                        }
                        CommandType.Close -> {
                            logger.debug("JustIN Mobile Protocol layer, treating CLOSE command: ${input.toHex()}")
                            val result = validateClose(input)
                            val closeResponse = if (result == ResultCode.SUCCESS) resultResponse(
                                closeCommand(
                                    input
                                )
                            ) else resultResponse(
                                result
                            )
                            logger.debug("JustIN Mobile Protocol layer, responding to CLOSE command: ${closeResponse.toHex()}")
                            // OnClose is sent even after a CLOSE that failed validation.
                            stateMachine.notifyEvent(StateEvent.OnClose, stateListener)
                            return closeResponse
                        }
                        CommandType.ReadTag -> {
                            logger.debug("JustIN Mobile Protocol layer, treating READ TAG command: ${input.toHex()}")
                            val result = validateReadTag(input)
                            // On failure buildResponse drops the zero payload; for example,
                            // SUCCESS with tag data AA BB gives 00 AA BB, while NOT_FOUND gives
                            // just 02.
                            val readTagResponse =
                                if (result == ResultCode.SUCCESS) buildResponse(readTag(input, isSession)) else buildResponse(
                                    result to byteArrayOf(0)
                                )
                            logger.debug("JustIN Mobile Protocol layer, responding to READ TAG command: ${readTagResponse.toHex()}")
                            return readTagResponse
                        }
                        CommandType.WriteTag -> {
                            logger.debug("JustIN Mobile Protocol layer, treating WRITE TAG command: ${input.toHex()}")
                            val result = validateWriteTag(input)
                            // The reply is always a single status byte, even on success.
                            val writeTagResponse =
                                if (result == ResultCode.SUCCESS) writeResultResponse(
                                    writeTag(
                                        input,
                                        isSession
                                    )
                                ) else writeResultResponse(result)
                            logger.debug("JustIN Mobile Protocol layer, responding to WRITE TAG command: ${writeTagResponse.toHex()}")
                            return writeTagResponse
                        }
                    }
                }
            }
        } catch (ex: InvalidEventException) {
            logger.error("Invalid event, logic violation: ${ex.localizedMessage}")
            throw JustinException(ex.localizedMessage.toString())
        }
    }

    /**
     * On failure the key is cleared but rwEnabled keeps its earlier value.
     */
    private fun processOpenCommand(input: ByteArray): ResultCode {
        return try {
            // The locals shadow the fields, so the this. qualifiers below are what store the new
            // key and flag.
            val (selectedKey, rwEnabled) = outputInstance.processOpen(input)
            this.selectedKey = selectedKey
            this.rwEnabled = rwEnabled
            ResultCode.SUCCESS
        } catch (ex: Exception) {
            logger.debug("Failed processing OPEN Command: ${ex.localizedMessage}")
            this.selectedKey = null
            // Any exception from processOpen, whatever its type, is reported as NOT_FOUND (0x02).
            ResultCode.NOT_FOUND
        }
    }

    /**
     * Only the first byte is read here; the rest of the packet is checked by the matching validate
     * function.
     */
    private fun identifyCommand(command: ByteArray): CommandType {
        if (command.isEmpty()) {
            throw JustinException("Invalid JustIN Mobile Protocol Command size")
        }
        return when (command.first()) {
            0x00.toByte() -> {
                logger.debug("JustIN Mobile Protocol layer, identified command OPEN for packet: ${command.toHex()}")
                CommandType.Open
            }
            0x01.toByte() -> {
                logger.debug("JustIN Mobile Protocol layer, identified command CLOSE for packet: ${command.toHex()}")
                CommandType.Close
            }
            0x02.toByte() -> {
                logger.debug("JustIN Mobile Protocol layer, identified command READ TAG for packet: ${command.toHex()}")
                CommandType.ReadTag
            }
            0x03.toByte() -> {
                logger.debug("JustIN Mobile Protocol layer, identified command WRITE TAG for packet: ${command.toHex()}")
                CommandType.WriteTag
            }
            else -> throw JustinException("Invalid JustIN Mobile Protocol Command Tag")
        }
    }

    /**
     * OPEN needs at least 9 bytes; the first-byte test repeats what identifyCommand already
     * matched.
     */
    private fun validateOpen(command: ByteArray): ResultCode {
        if (command.size < 9) {
            logger.debug("Invalid OPEN size")
            return ResultCode.GENERIC_ERROR
        }
        if (command[0] != 0x00.toByte()) {
            logger.debug("Invalid OPEN Command value")
            return ResultCode.GENERIC_ERROR
        }
        return ResultCode.SUCCESS
    }

    /**
     * CLOSE must be exactly two bytes: 0x01 and an operation-result byte.
     */
    private fun validateClose(command: ByteArray): ResultCode {

        if (command.size != 2) {
            logger.debug("Invalid CLOSE size")
            return ResultCode.GENERIC_ERROR
        }
        if (command[0] != 0x01.toByte()) {
            logger.debug("Invalid CLOSE Command value")
            return ResultCode.GENERIC_ERROR
        }
        return ResultCode.SUCCESS
    }

    /**
     * READ TAG must be exactly two bytes: 0x02 and the tag id, so 02 05 reads tag 05.
     */
    private fun validateReadTag(command: ByteArray): ResultCode {

        if (command.size != 2) {
            logger.debug("Invalid READ TAG size")
            return ResultCode.GENERIC_ERROR
        }
        if (command[0] != 0x02.toByte()) {
            logger.debug("Invalid READ TAG Command value")
            return ResultCode.GENERIC_ERROR
        }
        return ResultCode.SUCCESS
    }

    /**
     * WRITE TAG needs 0x03 and a tag id; any further bytes form the value, which may be empty.
     */
    private fun validateWriteTag(command: ByteArray): ResultCode {

        if (command.size < 2) {
            logger.debug("Invalid WRITE TAG size")
            return ResultCode.GENERIC_ERROR
        }
        if (command[0] != 0x03.toByte()) {
            logger.debug("Invalid WRITE TAG Command value")
            return ResultCode.GENERIC_ERROR
        }
        return ResultCode.SUCCESS
    }

    /**
     * All three result builders produce the same one-byte array holding the code's value.
     */
    private fun resultResponse(result: ResultCode): ByteArray {
        return byteArrayOf(result.value)
    }

    private fun openResultResponse(result: ResultCode): ByteArray {
        return byteArrayOf(result.value)
    }

    private fun writeResultResponse(result: ResultCode): ByteArray {
        return resultResponse(result)
    }

    private fun getKeyData(): ByteArray {
        val key = selectedKey?.getKeyTag(TagId(KnownTags.keyData()))
            ?: throw JustinException("Key wasn't initialized")
        return key.rawData
    }

    private fun readTag(input: ByteArray, isSession: Boolean): Pair<ResultCode, ByteArray> {
        // A missing key throws instead of yielding a status byte; input[1] exists because
        // validateReadTag required two bytes.
        selectedKey ?: throw JustinException("No key is present or requested tag is not valid")
        return getTagData(TagId(byteArrayOf(input[1])), isSession)
    }

    /**
     * A non-success code drops the payload; a success code is prepended to it, so SUCCESS with 3
     * data bytes gives a 4-byte array starting with 00.
     */
    private fun buildResponse(input: Pair<ResultCode, ByteArray>): ByteArray {
        val resultCode = byteArrayOf(input.first.value)
        return if (input.first != ResultCode.SUCCESS) {
            resultCode
        } else {
            val result = ByteArray(resultCode.size + input.second.size)
            System.arraycopy(resultCode, 0, result, 0, resultCode.size)
            System.arraycopy(input.second, 0, result, resultCode.size, input.second.size)
            result
        }
    }

    private fun writeTag(input: ByteArray, isSession: Boolean): ResultCode {
        selectedKey ?: throw JustinException("No key is present or requested tag is not valid")
        val tagID = TagId(byteArrayOf(input[1]))
        // The value is everything after the tag id: 03 07 11 22 33 yields tag 07 and value 11 22
        // 33.
        val value = ByteArray(input.size - 2)
        System.arraycopy(input, 2, value, 0, input.size - 2)
        return writeTagData(tagID, value, isSession)
    }

    private fun closeCommand(input: ByteArray): ResultCode {
        selectedKey ?: throw JustinException("No key is present")

        // After validateClose the packet is always two bytes, so its second byte is always written
        // as the operation result.
        if (input.size > 1) {
            updateOpResult(input[1])
        }
        return ResultCode.SUCCESS
    }

    private fun getTagData(
        tagID: TagId,
        isSession: Boolean
    ): Pair<ResultCode, ByteArray> {
        val currentKey = selectedKey ?: throw JustinException("Key wasn't initialized")
        logger.debug("JustIN Mobile Protocol layer (getTagData)")

        // Checks run in order (missing tag, secure tag, READABLE right, then READ_WITHOUT_SECURITY
        // outside a session), and the first that applies decides the result.
        val tag = currentKey.getKeyTag(tagID)
        if (tag == null) {
            logger.debug("JustIN Mobile Protocol layer (getTagData): Tag doesn't exist in key")
            return ResultCode.NOT_FOUND to byteArrayOf(0)
        } else if (tag.secure) {
            // Secure tags are returned without any access-right check.
            logger.debug("JustIN Mobile Protocol layer (getTagData - ${tag.identifier.bytes.toHex()}): Sending secure tag (${tag.rawData.size} bytes)")
            return ResultCode.SUCCESS to tag.rawData
        }
        // A non-secure tag with null accessRights throws NullPointerException here, which
        // processCommand does not catch.
        if (!tag.accessRights!!.contains(FileRecord.AccessRight.READABLE)) {
            logger.debug("JustIN Mobile Protocol layer (getTagData - ${tag.identifier.bytes.toHex()}): Tag not readable")
            return ResultCode.NOT_FOUND to byteArrayOf(0)
        }
        // In a session READABLE alone suffices; outside one its absence gives GENERIC_ERROR rather
        // than NOT_FOUND.
        if (!isSession && !tag.accessRights.contains(FileRecord.AccessRight.READ_WITHOUT_SECURITY)) {
            logger.debug("JustIN Mobile Protocol layer (getTagData - ${tag.identifier.bytes.toHex()}): READ_WITHOUT_SECURITY flag missing while not in a session")
            return ResultCode.GENERIC_ERROR to byteArrayOf(0)
        }
        logger.debug("JustIN Mobile Protocol layer (getTagData - ${tag.identifier.bytes.toHex()}): Sending ${tag.rawDataText}")
        return ResultCode.SUCCESS to tag.rawData
    }

    private fun writeTagData(tagID: TagId, value: ByteArray, session: Boolean): ResultCode {
        val currentKey =
            selectedKey ?: throw JustinException("Key wasn't retrieved on initialization")
        logger.debug("JustIN Mobile Protocol layer (writeTagData)")

        // A missing or non-WRITABLE tag gives NOT_FOUND; a secure tag, or no
        // WRITE_WITHOUT_SECURITY outside a session, gives GENERIC_ERROR.
        val tag = currentKey.getKeyTag(tagID)
        if (tag == null) {
            logger.debug("JustIN Mobile Protocol layer (writeTagData): Invalid tagNum code")
            return ResultCode.NOT_FOUND
        } else if (tag.secure) {
            logger.debug("JustIN Mobile Protocol layer (writeTagData - ${tag.identifier.bytes.toHex()}): Forbidden")
            return ResultCode.GENERIC_ERROR
        }

        if (!tag.accessRights!!.contains(FileRecord.AccessRight.WRITABLE)) {
            logger.debug("JustIN Mobile Protocol layer (writeTagData - ${tag.identifier.bytes.toHex()}): Tag not writable")
            return ResultCode.NOT_FOUND
        }
        if (!session && !tag.accessRights.contains(FileRecord.AccessRight.WRITE_WITHOUT_SECURITY)) {
            logger.debug("JustIN Mobile Protocol layer (writeTagData - ${tag.identifier.bytes.toHex()}): WRITE_WITHOUT_SECURITY flag missing while not in a session")
            return ResultCode.GENERIC_ERROR
        }

        //special handling for audit
        if (tag.identifier == TagId(KnownTags.audit())) {
            // Handled before the R/W enable check, so audit writes succeed even when rwEnabled
            // is false.
            updateAudit(value)
            // SUCCESS is returned even when updateAudit logged an error inside its try block; an
            // empty value throws JustinException instead.
            return ResultCode.SUCCESS
        }

        //other tags than the R/W enable tag are only writable when R/W is enabled
        if (!this.rwEnabled && tagID != TagId(KnownTags.rwEnable())) {
            logger.debug("JustIN Mobile Protocol layer (writeTagData - ${tag.identifier.bytes.toHex()}): R/W operation not enabled")
            return ResultCode.NOT_FOUND
        }
        logger.debug("JustIN Mobile Protocol layer (writeTagData - ${tag.identifier.bytes.toHex()}): Got ${value.toHex()}")

        // The R/W enable tag's value is not stored in that tag but rebuilt into the audit tag by
        // updateLegacyAudit; any other tag takes the value as its new data and is written back to
        // the key.
        when (tag.identifier) {
            TagId(KnownTags.rwEnable()) -> {
                updateLegacyAudit(value)
            }
            TagId(KnownTags.audit()) -> {
                updateAudit(value)
            }
            else -> {
                tag.rawData = value
                currentKey.updateKeyTag(tag)
            }
        }
        return ResultCode.SUCCESS
    }

    /**
     * Sets the first byte of the audit data to CLOSE's operation result; for example, audit 05 10
     * 20 with opRes 00 becomes 00 10 20, and empty audit data becomes just 00.
     */
    private fun updateOpResult(opRes: Byte) {

        selectedKey ?: throw JustinException("Key wasn't retrieved on initialization")
        try {
            val key = selectedKey!!.getKeyTag(TagId(KnownTags.audit()))
            val auditData = key?.rawData

            if (auditData != null && auditData.isEmpty()) {
                key!!.rawData = byteArrayOf(opRes)
            } else {
                // A missing audit tag leaves auditData null, so this throws and the catch only
                // logs it; CLOSE still answers SUCCESS.
                auditData!![0] = opRes //update operation result
                key!!.rawData = auditData
            }
            selectedKey!!.updateKeyTag(key)
            logger.debug("JustIN Mobile Protocol layer, updateOpResult set as ${opRes.toInt()}")
        } catch (ex: Exception) {
            logger.error("JustIN Mobile Protocol layer,updateOpResult: ${ex.localizedMessage}")
        }
    }

    /**
     * Replaces the audit data with an OperationResult built from the written bytes; errors after
     * the emptiness check are logged, not thrown.
     */
    private fun updateAudit(opResult: ByteArray?) {
        selectedKey ?: throw JustinException("Key wasn't retrieved on initialization")
        if (opResult == null || opResult.isEmpty())
            throw JustinException("Invalid audit and opResult size")
        try {
            val key = selectedKey!!.getKeyTag(TagId(KnownTags.audit()))
            val operation = OperationResult(opResult)
            key!!.rawData = operation.toBytes()
            selectedKey!!.updateKeyTag(key)
        } catch (ex: Exception) {
            logger.error("JustIN Mobile Protocol layer, updateAudit: ${ex.localizedMessage}")
        }
    }

    /**
     * Requires exactly 29 bytes, otherwise JustinException reaches processCommand's caller; the
     * first 13 become TLV tag 2 and the last 16 TLV tag 1.
     */
    private fun updateLegacyAudit(opResult: ByteArray?) {
        selectedKey ?: throw JustinException("Key wasn't retrieved on initialization")
        if (opResult == null || opResult.size != 29)
            throw JustinException("Invalid legacy audit size")
        try {
            // A missing audit tag throws here and is only logged, so the write is still answered
            // with SUCCESS.
            val key = selectedKey!!.getKeyTag(TagId(KnownTags.audit()))!!
            val auditData = key.rawData
            val firstTag = ByteArray(13)
            System.arraycopy(opResult, 0, firstTag, 0, firstTag.size)
            val secondTag = ByteArray(16)
            // Copying starts at offset 13, so input bytes 13 through 28 form the second part.
            System.arraycopy(opResult, firstTag.size, secondTag, 0, secondTag.size)

            val list = arrayListOf(
                Tlv(2L, firstTag),
                Tlv(1L, secondTag)
            )

            // keep the stored operation result, 0 when there is none yet
            val opResultByte: Byte = if (auditData.isNotEmpty()) auditData[0] else 0
            // The encoded TLV list and the kept result byte are combined by TagPacker and wrapped
            // in OperationResult before replacing the audit data.
            key.rawData = OperationResult(TagPacker.pack(opResultByte, TlvCodec().encode(list))).toBytes()
            selectedKey!!.updateKeyTag(key)
        } catch (ex: Exception) {
            logger.error("JustIN Mobile Protocol layer, updateAudit: ${ex.localizedMessage}")
        }
    }
}
