/*
 * Maps numeric error codes to messages, giving "Error N" for a code not in the table, and builds
 * the exception for a lock result the caller could not classify.
 */
package com.oblevex.justinmobile.obscured

import com.oblevex.justinmobile.sdk.exceptions.JustinException

/** The SDK's error codes, and the errors for lock results that are neither accepted nor rejected. */
internal object ErrorMapper {
    const val PROTOCOL_ERROR = 401

    private val messages = mapOf(
        400 to "Could not connect to the lock",
        PROTOCOL_ERROR to "Protocol error",
        402 to "Invalid digital key",
        406 to "The lock disconnected",
        407 to "Not connected to the lock",
        408 to "The lock gave no result",
        409 to "The lock's service was not found",
        410 to "The lock gave an unknown result",
        412 to "Unsupported lock protocol version"
    )

    fun describe(errorCode: Int): String = messages[errorCode] ?: "Error $errorCode"

    /**
     * A null result becomes 408 and any non-null one 410, so the exception's code tells a missing
     * result from an unknown one.
     */
    fun toException(opResult: Int?): JustinException = JustinException(if (opResult == null) 408 else 410)
}
