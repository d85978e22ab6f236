/*
 * Layout IDs that the fragment and view action bindings inflate.
 */
package com.adyen.checkout.twint.action;

public abstract class R$layout
{
  public static int fragment_twint_action = 2131558519;
  public static int view_twint_action = 2131558640;
}
