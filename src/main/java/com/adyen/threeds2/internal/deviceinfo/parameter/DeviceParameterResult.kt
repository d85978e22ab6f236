/*
 * Holds either a typed success value (string, boolean or long) or a failure with one of three
 * reasons, so callers can branch exhaustively with when over the sealed hierarchy.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter

/**
 * The value a device parameter reports, or the reason it has none.
 */
sealed class DeviceParameterResult {

    sealed class Success : DeviceParameterResult() {
        data class StringValue(val value: String) : Success()
        data class BooleanValue(val value: Boolean) : Success()
        data class LongValue(val value: Long) : Success()
    }

    data class Failure(val reason: Reason) : DeviceParameterResult() {
        enum class Reason {
            NULL_OR_BLANK,
            UNSUPPORTED_OR_DEPRECATED,
            MISSING_PERMISSION,
        }
    }
}
