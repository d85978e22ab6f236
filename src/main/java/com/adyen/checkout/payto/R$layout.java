/*
 * Layout resource id for the payto view.
 */
package com.adyen.checkout.payto;

public abstract class R$layout {
    public static int payto_view = 2131558607;
}
