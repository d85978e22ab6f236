/*
 * View ids that OnlineBankingViewBinding looks up, and names when missing, during binding.
 */
package com.adyen.checkout.onlinebankingcore;

public abstract class R$id {
    public static int autoCompleteTextView_onlineBanking = 2131361908;
    public static int textInputLayout_onlineBanking = 2131362654;
    public static int textview_termsAndConditions = 2131362733;
}
