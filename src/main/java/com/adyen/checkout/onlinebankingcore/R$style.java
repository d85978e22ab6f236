/*
 * Two style resource ids held as static int fields and referenced by name.
 */
package com.adyen.checkout.onlinebankingcore;

public abstract class R$style {
    public static int AdyenCheckout_OnlineBanking_TermsAndConditionsInputLayout = 2131951735;
    public static int AdyenCheckout_OnlineBanking_TermsAndConditionsTextView = 2131951736;
}
