/*
 * Holds one style resource ID as a non-final static int.
 */
package com.adyen.checkout.twint;

public abstract class R$style
{
  public static int AdyenCheckout_Twint_StorePaymentSwitch = 2131951812;
}
