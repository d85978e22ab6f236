/*
 * Holds typed references to the nine child views of the ACH direct-debit layout, plus a root view.
 * inflate attaches the layout to a required parent and then binds against that same parent, so the
 * stored root is the parent, not the inflated layout. bind finds each child by its R$id in a fixed
 * order. It stops at the first one that is missing and throws a NullPointerException naming that
 * ID's resource.
 */
package com.adyen.checkout.ach.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.adyen.checkout.ach.R$id;
import com.adyen.checkout.ach.R$layout;
import com.adyen.checkout.ui.core.internal.ui.view.AddressFormInput;
import com.adyen.checkout.ui.core.internal.ui.view.AdyenTextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class AchDirectDebitViewBinding implements ViewBinding {
  public final AddressFormInput addressFormInput;
  
  public final AdyenTextInputEditText editTextAbaRoutingNumber;
  
  public final AdyenTextInputEditText editTextAccountHolderName;
  
  public final AdyenTextInputEditText editTextAccountNumber;
  
  /**
   * The view passed to bind and returned by getRoot; after inflate this is the parent group.
   */
  private final View rootView;
  
  public final SwitchCompat switchStorePaymentMethod;
  
  public final TextInputLayout textInputLayoutAbaRoutingNumber;
  
  public final TextInputLayout textInputLayoutAccountHolderName;
  
  public final TextInputLayout textInputLayoutAccountNumber;
  
  public final TextView textviewAchHeader;
  
  /**
   * Private, so instances come only from bind, once every child view has been found.
   */
  private AchDirectDebitViewBinding(View rootView, AddressFormInput addressFormInput, AdyenTextInputEditText editTextAbaRoutingNumber, AdyenTextInputEditText editTextAccountHolderName, AdyenTextInputEditText editTextAccountNumber, SwitchCompat switchStorePaymentMethod, TextInputLayout textInputLayoutAbaRoutingNumber, TextInputLayout textInputLayoutAccountHolderName, TextInputLayout textInputLayoutAccountNumber, TextView textviewAchHeader) {
    this.rootView = rootView;
    this.addressFormInput = addressFormInput;
    this.editTextAbaRoutingNumber = editTextAbaRoutingNumber;
    this.editTextAccountHolderName = editTextAccountHolderName;
    this.editTextAccountNumber = editTextAccountNumber;
    this.switchStorePaymentMethod = switchStorePaymentMethod;
    this.textInputLayoutAbaRoutingNumber = textInputLayoutAbaRoutingNumber;
    this.textInputLayoutAccountHolderName = textInputLayoutAccountHolderName;
    this.textInputLayoutAccountNumber = textInputLayoutAccountNumber;
    this.textviewAchHeader = textviewAchHeader;
  }
  
  /**
   * view must contain all nine IDs. A null lookup at any step skips every later lookup and falls
   * through to the throw.
   */
  public static AchDirectDebitViewBinding bind(View view) {
    // id always holds the ID tried last, so when the chain breaks, the message at the end names
    // the view that was not found.
    int id = R$id.addressFormInput;
    // A view that has this ID but a different type fails the cast with a ClassCastException
    // instead of the NullPointerException below.
    AddressFormInput addressFormInput = (AddressFormInput)ViewBindings.findChildViewById(view, id);
    if (addressFormInput != null) {
      id = R$id.editText_aba_routing_number;
      AdyenTextInputEditText editTextAbaRoutingNumber = (AdyenTextInputEditText)ViewBindings.findChildViewById(view, id);
      if (editTextAbaRoutingNumber != null) {
        id = R$id.editText_account_holder_name;
        AdyenTextInputEditText editTextAccountHolderName = (AdyenTextInputEditText)ViewBindings.findChildViewById(view, id);
        if (editTextAccountHolderName != null) {
          id = R$id.editText_account_number;
          AdyenTextInputEditText editTextAccountNumber = (AdyenTextInputEditText)ViewBindings.findChildViewById(view, id);
          if (editTextAccountNumber != null) {
            id = R$id.switch_storePaymentMethod;
            SwitchCompat switchStorePaymentMethod = (SwitchCompat)ViewBindings.findChildViewById(view, id);
            if (switchStorePaymentMethod != null) {
              id = R$id.textInputLayout_aba_routing_number;
              TextInputLayout textInputLayoutAbaRoutingNumber = (TextInputLayout)ViewBindings.findChildViewById(view, id);
              if (textInputLayoutAbaRoutingNumber != null) {
                id = R$id.textInputLayout_account_holder_name;
                TextInputLayout textInputLayoutAccountHolderName = (TextInputLayout)ViewBindings.findChildViewById(view, id);
                if (textInputLayoutAccountHolderName != null) {
                  id = R$id.textInputLayout_account_number;
                  TextInputLayout textInputLayoutAccountNumber = (TextInputLayout)ViewBindings.findChildViewById(view, id);
                  if (textInputLayoutAccountNumber != null) {
                    id = R$id.textview_achHeader;
                    TextView textviewAchHeader = (TextView)ViewBindings.findChildViewById(view, id);
                    if (textviewAchHeader != null)
                      return new AchDirectDebitViewBinding(view, addressFormInput, editTextAbaRoutingNumber, editTextAccountHolderName, editTextAccountNumber, switchStorePaymentMethod, textInputLayoutAbaRoutingNumber, textInputLayoutAccountHolderName, textInputLayoutAccountNumber, textviewAchHeader); 
                  } 
                } 
              } 
            } 
          } 
        } 
      } 
    } 
    // Reached only when a lookup returned null. getResourceName turns the numeric ID into its
    // resource name for the message.
    throw new NullPointerException("Missing required view with ID: "
        .concat(view.getResources().getResourceName(id)));
  }
  
  /**
   * parent is required because the layout is attached to it and the children are then searched
   * from it.
   */
  public static AchDirectDebitViewBinding inflate(LayoutInflater inflater, ViewGroup parent) {
    if (parent == null)
      throw new NullPointerException("parent"); 
    // With a non-null root, LayoutInflater attaches the inflated views to parent. The return value
    // is not kept because bind searches parent directly.
    inflater.inflate(R$layout.ach_direct_debit_view, parent);
    return bind(parent);
  }
  
  @Override
  public View getRoot() {
    return this.rootView;
  }
}
