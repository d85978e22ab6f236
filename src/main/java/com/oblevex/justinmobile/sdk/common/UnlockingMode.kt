/*
 * Unlocking modes, each carrying its byte code, 0x00 or 0x01.
 */
package com.oblevex.justinmobile.sdk.common

enum class UnlockingMode(val type: Byte) {
    STANDARD_MODE(0x00),
    OFFICE_MODE(0x01);

    companion object
}
