/*
 * Callbacks from the card form to its host: paying, form readiness, and the PaymentRequest to
 * charge.
 */
package payment;

import eu.quamera.pia.data.model.PaymentRequest;

/** The screen that hosts the card form: it pays when asked and tells the form what is paid. */
public interface PaymentFormListener {

    void onPayClicked();

    void onFormReady(boolean ready);

    PaymentRequest getPaymentRequest();
}
