/*
 * Serves the phone's side of an NFC session with a lock. ProtocolStack unwraps each command APDU,
 * requires the key to be selected first, decrypts session commands with the session key, passes
 * the payload to the protocol layer and wraps the reply with a status word. OutputInstance finds
 * the key for the lock named in OPEN through the HCE base's key retriever and, at session end,
 * reports the audit result through its result callback. Both the retriever and the callback are
 * read as possibly null.
 */
package com.oblevex.justinmobile.obscured

import com.oblevex.justinmobile.sdk.common.DigitalKeyRetrieveParams
import com.oblevex.justinmobile.sdk.exceptions.JustinException
import com.oblevex.justinmobile.sdk.hce.JustinHceBase
import com.oblevex.justinmobile.sdk.model.DigitalKey
import com.oblevex.justinmobile.sdk.model.JustinResult

/** Gives the key for a lock (installation and unit ids; both null when no lock is named yet). */
fun interface KeyRetriever {
    fun retrieveKey(params: DigitalKeyRetrieveParams): DigitalKey?
}

/** Receives the result a lock reported in an NFC session. */
fun interface ResultCallback {
    fun onResult(result: JustinResult)
}

/** A session whose key comes from the app's key retriever when the layer is made. */
open class StateCoordinator

/** A session whose key comes only with the lock's OPEN. */
class SimulatedStateCoordinator : StateCoordinator()

/**
 * The key side of one NFC session: asks the running HCE service's key retriever for the key, and
 * reports the result the lock wrote into the key's audit tag to its result callback.
 */
class OutputInstance {
    private var key: DigitalKey? = null

    /**
     * Keeps the key for finishSession; with no retriever, or no key returned, it gives null and
     * leaves the previous key in place.
     */
    fun retrieveKey(): DigitalKey? =
        JustinHceBase.keyRetriever?.retrieveKey(DigitalKeyRetrieveParams())?.also { key = it }

    /**
     * OPEN is 00 and the lock's installation info: 8 raw bytes (NFC_1: the installation id) or
     * TLVs (NFC_2: tag 1 the installation id, tag 2 the unit id). Gives the key for that lock and
     * whether R/W mode is on; throws when the info is malformed or there is no key.
     */
    fun processOpen(input: ByteArray): Pair<DigitalKey?, Boolean> {
        // Drops the leading 00; an empty input makes copyOfRange throw, since its start would pass
        // its end.
        val info = input.copyOfRange(1, input.size)
        val installation = InstallationInfo(
            info,
            if (info.size == 8) InstallationVersion.VERSION_NFC_1 else InstallationVersion.VERSION_NFC_2
        )
        val found = JustinHceBase.keyRetriever
            ?.retrieveKey(DigitalKeyRetrieveParams(installation.installationId, installation.unitId))
            ?: throw JustinException(402)
        key = found
        return found to JustinHceBase.isDigitalKeyInRWMode
    }

    /** At the end of the session: reports the audit's result, if the lock wrote one. */
    fun finishSession() {
        // key is cleared before reporting, so a second finishSession reports nothing; a missing or
        // empty audit reports nothing either.
        val audit = key?.getKeyTag(TagId(KnownTags.audit()))?.rawData
        key = null
        val result = audit?.takeIf { it.isNotEmpty() }?.let { OperationResult(it).justinResult } ?: return
        JustinHceBase.resultCallback?.onResult(result)
    }
}

/**
 * The APDU framing of the NFC session around JustinProtocolLayer's commands (ISO 7816-4):
 *  00 A4 04 00 Lc AID        selects the key: 90 00 (another AID: 6A 82);
 *  80 4A 00 00 Lc CMD [Le]   a command outside a session: REPLY 90 00;
 *  84 4A 00 00 Lc ENC [Le]   a command in a session: ENC and the reply are AES-CBC with the key's
 *                            kN (getSessionKey), zero IV, padded 80 00...;
 *  errors: 69 85 before SELECT or without a session key, 6E 00 / 6D 00 another class / instruction,
 *  67 00 a wrong length, 6F 00 a command the protocol layer cannot take.
 */
internal class ProtocolStack(private val protocol: JustinProtocolLayer) {
    private var selected = false

    fun process(input: ByteArray): ByteArray {
        // With under 4 bytes there is no full CLA INS P1 P2 header.
        if (input.size < 4) return SW_WRONG_LENGTH
        // A bare header has no data; otherwise byte 4 is Lc, read unsigned so 0x80 means 128, and
        // bytes after the data, such as Le, are ignored.
        val data = if (input.size == 4) ByteArray(0) else {
            val lc = input[4].toInt() and 0xFF
            if (input.size < 5 + lc) return SW_WRONG_LENGTH
            input.copyOfRange(5, 5 + lc)
        }
        // SELECT is answered before the selected check, so it works in any state; P1 and P2 are
        // not looked at, and a SELECT of any other AID deselects the key.
        if (input[0] == 0x00.toByte() && input[1] == 0xA4.toByte()) {
            selected = data.contentEquals(AID)
            return if (selected) SW_OK else SW_FILE_NOT_FOUND
        }
        if (!selected) return SW_CONDITIONS
        // INS is checked before CLA, so a wrong instruction gives 6D 00 whatever the class.
        if (input[1] != INS) return SW_INS
        return when (input[0]) {
            CLA_PLAIN -> answer { protocol.processCommand(data, false) }
            CLA_SESSION -> {
                // A missing session key answers 69 85 before the payload is touched.
                val key = try { protocol.getSessionKey() } catch (e: JustinException) { return SW_CONDITIONS }
                answer { seal(protocol.processCommand(unseal(data, key), true), key) }
            }
            else -> SW_CLA
        }
    }

    /**
     * Any exception, whether from the protocol layer, bad padding or AES, becomes 6F 00 instead of
     * leaving process.
     */
    private fun answer(command: () -> ByteArray): ByteArray = try {
        command() + SW_OK
    } catch (e: Exception) {
        SW_UNKNOWN
    }

    companion object {
        val AID: ByteArray = HexUtils.parseHex("F04A555354494E")
        private const val INS = 0x4A.toByte()
        private const val CLA_PLAIN = 0x80.toByte()
        private const val CLA_SESSION = 0x84.toByte()
        private val SW_OK = byteArrayOf(0x90.toByte(), 0x00)
        private val SW_FILE_NOT_FOUND = byteArrayOf(0x6A, 0x82.toByte())
        private val SW_CONDITIONS = byteArrayOf(0x69, 0x85.toByte())
        private val SW_WRONG_LENGTH = byteArrayOf(0x67, 0x00)
        private val SW_INS = byteArrayOf(0x6D, 0x00)
        private val SW_CLA = byteArrayOf(0x6E, 0x00)
        private val SW_UNKNOWN = byteArrayOf(0x6F, 0x00)

        fun seal(data: ByteArray, key: ByteArray): ByteArray {
            // Appends 80, then zeros up to a 16-byte boundary: 5 bytes become 6, then 16; 15 bytes
            // become exactly 16; 16 bytes become 17, then 32.
            val padded = (data + 0x80.toByte()).let { it + ByteArray((16 - it.size % 16) % 16) }
            return AesCipher.encrypt(padded, key, AesCipher.defaultIv(), AesCipher.CipherMode.CBC)
        }

        fun unseal(data: ByteArray, key: ByteArray): ByteArray {
            val plain = AesCipher.decrypt(data, key, AesCipher.defaultIv(), AesCipher.CipherMode.CBC)
            // The last non-zero byte must be the 80 marker and everything before it is the
            // payload, so payloads that end in zero bytes survive; an all-zero block or any other
            // last byte throws.
            val end = plain.indexOfLast { it != 0.toByte() }
            if (end < 0 || plain[end] != 0x80.toByte()) throw IllegalArgumentException("Bad session padding")
            return plain.copyOfRange(0, end)
        }
    }
}
