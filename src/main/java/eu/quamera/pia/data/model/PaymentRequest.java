/*
 * An immutable holder: the amount and currency are fixed at construction and only read back, with
 * the amount kept as the text it was given.
 */
package eu.quamera.pia.data.model;

/** The amount (in major units, e.g. "150.00") and currency of the payment the card screen takes. */
public class PaymentRequest {

    private final String amount;
    private final String currency;

    public PaymentRequest(String amount, String currency) {
        this.amount = amount;
        this.currency = currency;
    }

    public String getAmount() {
        return amount;
    }

    public String getCurrency() {
        return currency;
    }
}
