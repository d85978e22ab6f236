/*
 * Five view ids that PayByBankUsViewBinding looks up in this same order, naming the first one
 * missing.
 */
package com.adyen.checkout.paybybankus;

public abstract class R$id {
    public static int imageView_logo = 2131362277;
    public static int recyclerView_brandList = 2131362480;
    public static int textView_disclaimerBody = 2131362682;
    public static int textView_disclaimerHeader = 2131362683;
    public static int textView_title = 2131362714;
}
