/*
 * Layout id that PayByBankUsViewBinding.inflate attaches to the given parent.
 */
package com.adyen.checkout.paybybankus;

public abstract class R$layout {
    public static int pay_by_bank_us_view = 2131558601;
}
