/*
 * Two style resource ids held as static int fields and referenced by name.
 */
package com.adyen.checkout.paybybank;

public abstract class R$style {
    public static int AdyenCheckout_PayByBank_NoMatchingIssuers = 2131951738;
    public static int AdyenCheckout_PayByBank_SearchQueryInput = 2131951739;
}
