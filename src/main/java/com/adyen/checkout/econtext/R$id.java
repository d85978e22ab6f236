/*
 * Holds the integer view ids that EcontextViewBinding.bind passes to
 * ViewBindings.findChildViewById, one static field for each view it looks up. The static
 * initializer below assigns each field once, when the class loads.
 */
package com.adyen.checkout.econtext;

public abstract class R$id {
  public static int autoCompleteTextView_country;
  
  public static int editText_emailAddress;
  
  public static int editText_firstName;
  
  public static int editText_lastName;
  
  public static int editText_mobileNumber;
  
  public static int layout_container;
  
  public static int textInputLayout_country;
  
  public static int textInputLayout_emailAddress;
  
  public static int textInputLayout_firstName;
  
  public static int textInputLayout_lastName;
  
  public static int textInputLayout_mobileNumber;
  
  static {
    // The fields are not final, so they are not compile-time constants and readers get their value
    // at run time. Changing a value here changes which view bind looks up for that field.
    layout_container = 2131362301;
    editText_firstName = 2131362095;
    editText_lastName = 2131362104;
    autoCompleteTextView_country = 2131361906;
    editText_emailAddress = 2131362093;
    editText_mobileNumber = 2131362110;
    textInputLayout_country = 2131362634;
    textInputLayout_emailAddress = 2131362635;
    textInputLayout_firstName = 2131362637;
    textInputLayout_lastName = 2131362647;
    textInputLayout_mobileNumber = 2131362653;
  }
}
