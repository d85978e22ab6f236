/*
 * Holds the layout id that EcontextViewBinding.inflate inflates into its parent.
 */
package com.adyen.checkout.econtext;

public abstract class R$layout {
  public static int econtext_view;
  
  static {
    econtext_view = 2131558489;
  }
}
