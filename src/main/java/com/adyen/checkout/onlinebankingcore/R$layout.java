/*
 * Layout id that OnlineBankingViewBinding.inflate attaches to the given parent.
 */
package com.adyen.checkout.onlinebankingcore;

public abstract class R$layout {
    public static int online_banking_view = 2131558600;
}
