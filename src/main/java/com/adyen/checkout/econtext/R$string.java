/*
 * Holds ids of four econtext validation error strings, for first name, last name, phone number and
 * shopper email, each assigned once in the static initializer.
 */
package com.adyen.checkout.econtext;

public abstract class R$string {
  public static int checkout_econtext_first_name_invalid;
  
  public static int checkout_econtext_last_name_invalid;
  
  public static int checkout_econtext_phone_number_invalid;
  
  public static int checkout_econtext_shopper_email_invalid;
  
  static {
    checkout_econtext_first_name_invalid = 2131886273;
    checkout_econtext_last_name_invalid = 2131886275;
    checkout_econtext_phone_number_invalid = 2131886277;
    checkout_econtext_shopper_email_invalid = 2131886279;
  }
}
