/*
 * View IDs that the two TWINT action binding classes look up.
 */
package com.adyen.checkout.twint.action;

public abstract class R$id
{
  public static int fragmentContainer = 2131362226;
  public static int paymentInProgressView = 2131362448;
}
