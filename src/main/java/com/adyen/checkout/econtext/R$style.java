/*
 * Holds style ids for four econtext input fields, first name, last name, phone number and shopper
 * email, each assigned once when the class loads.
 */
package com.adyen.checkout.econtext;

public abstract class R$style {
  public static int AdyenCheckout_EContext_FirstNameInput;
  
  public static int AdyenCheckout_EContext_LastNameInput;
  
  public static int AdyenCheckout_EContext_PhoneNumberInput;
  
  public static int AdyenCheckout_EContext_ShopperEmailInput;
  
  static {
    AdyenCheckout_EContext_FirstNameInput = 2131951709;
    AdyenCheckout_EContext_LastNameInput = 2131951710;
    AdyenCheckout_EContext_PhoneNumberInput = 2131951711;
    AdyenCheckout_EContext_ShopperEmailInput = 2131951712;
  }
}
