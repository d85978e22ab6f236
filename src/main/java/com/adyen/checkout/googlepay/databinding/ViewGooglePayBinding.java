/*
 * Binds the Google Pay view's FragmentContainerView and ProcessingPaymentView after their layout
 * is inflated into a parent. inflate attaches the layout to the parent and binds that parent, so
 * the parent becomes the root. bind checks the fragment container first and then the processing
 * view, and throws with the resource name of the first one not found.
 */
package com.adyen.checkout.googlepay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.adyen.checkout.googlepay.R$id;
import com.adyen.checkout.googlepay.R$layout;
import com.adyen.checkout.ui.core.internal.ui.view.ProcessingPaymentView;

public final class ViewGooglePayBinding implements ViewBinding {
  @NonNull
  public final FragmentContainerView fragmentContainer;
  
  @NonNull
  public final ProcessingPaymentView processingPaymentView;
  
  @NonNull
  private final View rootView;
  
  private ViewGooglePayBinding(@NonNull View rootView, @NonNull FragmentContainerView fragmentContainer, @NonNull ProcessingPaymentView processingPaymentView) {
    this.rootView = rootView;
    this.fragmentContainer = fragmentContainer;
    this.processingPaymentView = processingPaymentView;
  }
  
  @NonNull
  public static ViewGooglePayBinding bind(@NonNull View rootView) {
    // id is reassigned before each lookup, so the error names the view that was missing.
    int id = R$id.fragmentContainer;
    FragmentContainerView fragmentContainerView = ViewBindings.findChildViewById(rootView, id);
    if (fragmentContainerView != null) {
      id = R$id.processingPaymentView;
      ProcessingPaymentView processingPaymentView = ViewBindings.findChildViewById(rootView, id);
      // The binding is built only when both views exist. Otherwise control falls to the throw,
      // with id left at the lookup that failed.
      if (processingPaymentView != null)
        return new ViewGooglePayBinding(rootView, fragmentContainerView, processingPaymentView); 
    } 
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }
  
  @NonNull
  public static ViewGooglePayBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
    // A null parent throws NullPointerException with the message "parent" before anything is
    // inflated.
    if (parent != null) {
      inflater.inflate(R$layout.view_google_pay, parent);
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
