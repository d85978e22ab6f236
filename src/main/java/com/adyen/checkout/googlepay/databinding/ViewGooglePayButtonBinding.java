/*
 * Binds the single PayButton from the Google Pay button layout. inflate attaches the layout to a
 * required non-null parent and binds that parent, which then serves as getRoot. bind throws
 * NullPointerException naming the payButton resource when that view is not found.
 */
package com.adyen.checkout.googlepay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.adyen.checkout.googlepay.R$id;
import com.adyen.checkout.googlepay.R$layout;
import com.google.android.gms.wallet.button.PayButton;

public final class ViewGooglePayButtonBinding implements ViewBinding {
  @NonNull
  public final PayButton payButton;
  
  @NonNull
  private final View rootView;
  
  /**
   * Private, so instances come only from bind, after payButton has been found.
   */
  private ViewGooglePayButtonBinding(@NonNull View rootView, @NonNull PayButton payButton) {
    this.rootView = rootView;
    this.payButton = payButton;
  }
  
  @NonNull
  public static ViewGooglePayButtonBinding bind(@NonNull View rootView) {
    int id = R$id.payButton;
    PayButton payButton = ViewBindings.findChildViewById(rootView, id);
    if (payButton != null)
      return new ViewGooglePayButtonBinding(rootView, payButton); 
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }
  
  @NonNull
  public static ViewGooglePayButtonBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
    if (parent != null) {
      // Uses the two-argument inflate, which always attaches the layout to parent. Unlike
      // FragmentGooglePayBinding, callers cannot leave the view detached.
      inflater.inflate(R$layout.view_google_pay_button, parent);
      return bind((View)parent);
    } 
    throw new NullPointerException("parent");
  }
  
  @Override
  @NonNull
  public View getRoot() {
    return this.rootView;
  }
}
