/*
 * A mutable result object filled through setters: status says which outcome the terminal gave, and
 * the other fields carry that outcome's details, either an error pair or a redirect page and URLs.
 * A field that is never set stays null.
 */
package eu.quamera.pia.network.model;

import eu.quamera.pia.TerminalRequestError;
import eu.quamera.pia.data.exception.PiaError;

/** What the payment terminal answered to the card post, as PostCardCallback reads it. */
public class PostCardDataResponse {

    public enum Status {
        SUCCESS,
        ERROR,
        THREEDSECURE,
        PAYPAL
    }

    /**
     * status stays null until setStatus runs, and a Java switch on a null enum throws
     * NullPointerException.
     */
    private Status status;
    private PiaError error;
    private TerminalRequestError terminalRequestError;
    private String redirectHtml;
    private String redirectOkUrl;
    private String redirectCancelUrl;

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public PiaError getError() {
        return error;
    }

    public TerminalRequestError getTerminalRequestError() {
        return terminalRequestError;
    }

    /**
     * The PiaError and the TerminalRequestError can only be set together in this one call, so they
     * always come from the same failure.
     */
    public void setError(PiaError error, TerminalRequestError terminalRequestError) {
        this.error = error;
        this.terminalRequestError = terminalRequestError;
    }

    /** The 3-D Secure page, or for PAYPAL the URL to open. */
    public String getRedirectHtml() {
        return redirectHtml;
    }

    public void setRedirectHtml(String redirectHtml) {
        this.redirectHtml = redirectHtml;
    }

    public String getRedirectOkUrl() {
        return redirectOkUrl;
    }

    public void setRedirectOkUrl(String redirectOkUrl) {
        this.redirectOkUrl = redirectOkUrl;
    }

    public String getRedirectCancelUrl() {
        return redirectCancelUrl;
    }

    public void setRedirectCancelUrl(String redirectCancelUrl) {
        this.redirectCancelUrl = redirectCancelUrl;
    }
}
