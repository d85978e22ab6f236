/*
 * Resource IDs of the messages shown when the account holder name, account location or account
 * number is invalid.
 */
package com.adyen.checkout.ach;

public abstract class R$string {
  public static int checkout_ach_bank_account_holder_name_invalid = 2131886198;
  
  public static int checkout_ach_bank_account_location_invalid = 2131886200;
  
  public static int checkout_ach_bank_account_number_invalid = 2131886203;
}
