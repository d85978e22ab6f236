/*
 * View ids that PayByBankViewBinding looks up in turn and names when one is missing.
 */
package com.adyen.checkout.paybybank;

public abstract class R$id {
    public static int editText_searchQuery = 2131362115;
    public static int recycler_issuers = 2131362486;
    public static int textInputLayout_searchQuery = 2131362660;
    public static int textView_noMatchingIssuers = 2131362702;
}
