/*
 * The failure kinds a PiaError carries and hands back through getCode.
 */
package eu.quamera.pia.data.exception;

/** Why a request to the payment terminal failed. */
public enum PiaErrorCode {
    REQUEST_FAILED,
    GENERIC_ERROR,
    UNKNOWN_TERMINAL_ERROR
}
