/*
 * Holds the store-payment switch's view ID in a mutable static int.
 */
package com.adyen.checkout.twint;

public abstract class R$id
{
  public static int switch_storePaymentMethod = 2131362600;
}
