/*
 * An immutable pair of return URLs, set once in the constructor; either may be null, since nothing
 * here checks them.
 */
package eu.quamera.pia.data.model;

/** The URLs the payment terminal sends the payer back to: after the payment, and on cancel. */
public class TransactionInfo {

    private final String redirectUrl;
    private final String cancelRedirectUrl;

    public TransactionInfo(String redirectUrl, String cancelRedirectUrl) {
        this.redirectUrl = redirectUrl;
        this.cancelRedirectUrl = cancelRedirectUrl;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public String getCancelRedirectUrl() {
        return cancelRedirectUrl;
    }
}
