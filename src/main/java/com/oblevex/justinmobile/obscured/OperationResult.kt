/*
 * Keeps its own copy of a lock's reply and turns it into a JustinResult: byte 0 read unsigned as
 * the result code, the rest as the audit trail in hex. For example, [0xFF] gives 255 with no
 * trail, and an empty reply gives null.
 */
package com.oblevex.justinmobile.obscured

import com.oblevex.justinmobile.sdk.model.JustinResult

/** A lock's result: its operation result byte, then the audit trail (TLVs), if any. */
internal class OperationResult(data: ByteArray) {
    private val bytes = data.copyOf()

    fun toBytes(): ByteArray = bytes.copyOf()

    val justinResult: JustinResult?
        get() = if (bytes.isEmpty()) null else JustinResult(
            bytes[0].toInt() and 0xFF,
            if (bytes.size > 1) bytes.copyOfRange(1, bytes.size).toHex() else null
        )
}
