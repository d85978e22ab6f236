/*
 * Resource ID of the layout that AchDirectDebitViewBinding.inflate attaches to its parent.
 */
package com.adyen.checkout.ach;

public abstract class R$layout {
  public static int ach_direct_debit_view = 2131558440;
}
