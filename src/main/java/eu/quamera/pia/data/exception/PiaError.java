/*
 * Pairs a PiaErrorCode with an optional message; the one-argument constructor passes a null
 * message, so getMessage returns null for such an error.
 */
package eu.quamera.pia.data.exception;

/** A failed request to the payment terminal: its code and, where the terminal gave one, a message. */
public class PiaError extends Exception {

    private final PiaErrorCode code;

    public PiaError(PiaErrorCode code) {
        this(code, null);
    }

    public PiaError(PiaErrorCode code, String message) {
        super(message);
        this.code = code;
    }

    public PiaErrorCode getCode() {
        return code;
    }
}
