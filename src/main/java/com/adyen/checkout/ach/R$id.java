/*
 * Integer IDs of the ACH direct-debit child views. AchDirectDebitViewBinding.bind looks these up
 * one by one under the view it is given.
 */
package com.adyen.checkout.ach;

public abstract class R$id {
  public static int addressFormInput = 2131361879;
  
  public static int editText_aba_routing_number = 2131362082;
  
  public static int editText_account_holder_name = 2131362083;
  
  public static int editText_account_number = 2131362084;
  
  public static int switch_storePaymentMethod = 2131362600;
  
  public static int textInputLayout_aba_routing_number = 2131362621;
  
  public static int textInputLayout_account_holder_name = 2131362622;
  
  public static int textInputLayout_account_number = 2131362623;
  
  public static int textview_achHeader = 2131362731;
}
