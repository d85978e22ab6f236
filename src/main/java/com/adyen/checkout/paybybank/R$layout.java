/*
 * Layout id that PayByBankViewBinding.inflate attaches to the given parent.
 */
package com.adyen.checkout.paybybank;

public abstract class R$layout {
    public static int pay_by_bank_view = 2131558602;
}
