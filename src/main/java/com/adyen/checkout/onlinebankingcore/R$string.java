/*
 * Holds a single string resource id as a mutable static int field.
 */
package com.adyen.checkout.onlinebankingcore;

public abstract class R$string {
    public static int checkout_online_banking_hint = 2131886318;
}
