/*
 * Holds one layout resource ID, which TwintViewBinding.inflate reads.
 */
package com.adyen.checkout.twint;

public abstract class R$layout
{
  public static int twint_view = 2131558632;
}
