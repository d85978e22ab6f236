/*
 * Three style resource ids, one each for title, disclaimer header and disclaimer body.
 */
package com.adyen.checkout.paybybankus;

public abstract class R$style {
    public static int AdyenCheckout_PayByBankUS_DisclaimerBody = 2131951742;
    public static int AdyenCheckout_PayByBankUS_DisclaimerHeader = 2131951743;
    public static int AdyenCheckout_PayByBankUS_Title = 2131951745;
}
