/*
 * Two string resource ids held as mutable static int fields.
 */
package com.adyen.checkout.paybybankus;

public abstract class R$string {
    public static int checkout_pay_by_bank_us_more = 2131886324;
    public static int checkout_pay_by_bank_us_submit = 2131886325;
}
