/*
 * Sorts a lock's operation result code into one of three groups by numeric range.
 */
package com.oblevex.justinmobile.sdk.common

/**
 * The operation result byte a lock reports (BLE final reply, NFC CLOSE), by range:
 * 0x00-0x1F the lock opened (ACCEPTED), 0x20-0x3F the lock refused the key (REJECTED),
 * anything else is no result the SDK knows (UNKNOWN_RESULT).
 */
object OpResult {
    enum class Group {
        ACCEPTED,
        REJECTED,
        UNKNOWN_RESULT
    }

    /**
     * For example, 0x1F gives ACCEPTED, 0x20 gives REJECTED, and 0x40 or -1 gives UNKNOWN_RESULT.
     */
    fun getGroup(opResult: Int): Group = when (opResult) {
        in 0x00..0x1F -> Group.ACCEPTED
        in 0x20..0x3F -> Group.REJECTED
        else -> Group.UNKNOWN_RESULT
    }
}
