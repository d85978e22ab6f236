/*
 * Gives typed final fields for the econtext form's views: name, email, mobile number and country
 * inputs, their TextInputLayout wrappers, and a LinearLayout container. inflate inflates the
 * layout straight into the given parent and hands that parent to bind. bind looks up each view by
 * id in a fixed order and either builds the binding or throws, naming the first id it could not
 * find. The root returned by getRoot is the view given to bind, which after inflate is the parent
 * itself and not a view created by the layout.
 */
package com.adyen.checkout.econtext.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.adyen.checkout.econtext.R$id;
import com.adyen.checkout.econtext.R$layout;
import com.adyen.checkout.ui.core.internal.ui.view.AdyenTextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class EcontextViewBinding implements ViewBinding {
  @NonNull
  public final AppCompatAutoCompleteTextView autoCompleteTextViewCountry;
  
  @NonNull
  public final AdyenTextInputEditText editTextEmailAddress;
  
  @NonNull
  public final AdyenTextInputEditText editTextFirstName;
  
  @NonNull
  public final AdyenTextInputEditText editTextLastName;
  
  @NonNull
  public final AdyenTextInputEditText editTextMobileNumber;
  
  @NonNull
  public final LinearLayout layoutContainer;
  
  /**
   * Returned by getRoot. After inflate this is the parent ViewGroup, because inflate attaches the
   * layout to parent and then binds the parent.
   */
  @NonNull
  private final View rootView;
  
  @NonNull
  public final TextInputLayout textInputLayoutCountry;
  
  @NonNull
  public final TextInputLayout textInputLayoutEmailAddress;
  
  @NonNull
  public final TextInputLayout textInputLayoutFirstName;
  
  @NonNull
  public final TextInputLayout textInputLayoutLastName;
  
  @NonNull
  public final TextInputLayout textInputLayoutMobileNumber;
  
  /**
   * Private, so instances come only from bind, which has already found every view passed in here.
   */
  private EcontextViewBinding(@NonNull View rootView, @NonNull AppCompatAutoCompleteTextView autoCompleteTextViewCountry, @NonNull AdyenTextInputEditText editTextEmailAddress, @NonNull AdyenTextInputEditText editTextFirstName, @NonNull AdyenTextInputEditText editTextLastName, @NonNull AdyenTextInputEditText editTextMobileNumber, @NonNull LinearLayout layoutContainer, @NonNull TextInputLayout textInputLayoutCountry, @NonNull TextInputLayout textInputLayoutEmailAddress, @NonNull TextInputLayout textInputLayoutFirstName, @NonNull TextInputLayout textInputLayoutLastName, @NonNull TextInputLayout textInputLayoutMobileNumber) {
    this.rootView = rootView;
    this.autoCompleteTextViewCountry = autoCompleteTextViewCountry;
    this.editTextEmailAddress = editTextEmailAddress;
    this.editTextFirstName = editTextFirstName;
    this.editTextLastName = editTextLastName;
    this.editTextMobileNumber = editTextMobileNumber;
    this.layoutContainer = layoutContainer;
    this.textInputLayoutCountry = textInputLayoutCountry;
    this.textInputLayoutEmailAddress = textInputLayoutEmailAddress;
    this.textInputLayoutFirstName = textInputLayoutFirstName;
    this.textInputLayoutLastName = textInputLayoutLastName;
    this.textInputLayoutMobileNumber = textInputLayoutMobileNumber;
  }
  
  @NonNull
  public static EcontextViewBinding bind(@NonNull View rootView) {
    // id keeps the last looked-up view id so a missing view can be named in the error
    int id = R$id.autoCompleteTextView_country;
    // findChildViewById returns null when no matching view is found, and that null leads to the
    // throw at the end of the method.
    AppCompatAutoCompleteTextView autoCompleteTextViewCountry = ViewBindings.findChildViewById(rootView, id);
    // Each lookup runs only if the one before it succeeded, so on failure id holds the first
    // missing view's id. For example, if the email field is absent, id stays at
    // editText_emailAddress and the nine lookups after it are skipped.
    if (autoCompleteTextViewCountry != null) {
      id = R$id.editText_emailAddress;
      AdyenTextInputEditText editTextEmailAddress = ViewBindings.findChildViewById(rootView, id);
      if (editTextEmailAddress != null) {
        id = R$id.editText_firstName;
        AdyenTextInputEditText editTextFirstName = ViewBindings.findChildViewById(rootView, id);
        if (editTextFirstName != null) {
          id = R$id.editText_lastName;
          AdyenTextInputEditText editTextLastName = ViewBindings.findChildViewById(rootView, id);
          if (editTextLastName != null) {
            id = R$id.editText_mobileNumber;
            AdyenTextInputEditText editTextMobileNumber = ViewBindings.findChildViewById(rootView, id);
            if (editTextMobileNumber != null) {
              id = R$id.layout_container;
              LinearLayout layoutContainer = ViewBindings.findChildViewById(rootView, id);
              if (layoutContainer != null) {
                id = R$id.textInputLayout_country;
                TextInputLayout textInputLayoutCountry = ViewBindings.findChildViewById(rootView, id);
                if (textInputLayoutCountry != null) {
                  id = R$id.textInputLayout_emailAddress;
                  TextInputLayout textInputLayoutEmailAddress = ViewBindings.findChildViewById(rootView, id);
                  if (textInputLayoutEmailAddress != null) {
                    id = R$id.textInputLayout_firstName;
                    TextInputLayout textInputLayoutFirstName = ViewBindings.findChildViewById(rootView, id);
                    if (textInputLayoutFirstName != null) {
                      id = R$id.textInputLayout_lastName;
                      TextInputLayout textInputLayoutLastName = ViewBindings.findChildViewById(rootView, id);
                      if (textInputLayoutLastName != null) {
                        id = R$id.textInputLayout_mobileNumber;
                        TextInputLayout textInputLayoutMobileNumber = ViewBindings.findChildViewById(rootView, id);
                        // The binding is built only when all eleven views are found. Any null
                        // falls through every enclosing if to the throw.
                        if (textInputLayoutMobileNumber != null)
                          return new EcontextViewBinding(rootView, autoCompleteTextViewCountry, editTextEmailAddress, editTextFirstName, editTextLastName, editTextMobileNumber, layoutContainer, textInputLayoutCountry, textInputLayoutEmailAddress, textInputLayoutFirstName, textInputLayoutLastName, textInputLayoutMobileNumber); 
                      } 
                    } 
                  } 
                } 
              } 
            } 
          } 
        } 
      } 
    } 
    // getResourceName turns the numeric id into its resource name for the message, and the failure
    // surfaces as a NullPointerException.
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }
  
  @NonNull
  public static EcontextViewBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
    // parent must be non-null because the layout is attached to it and it becomes the binding
    // root. A null parent throws NullPointerException with the message "parent" before anything is
    // inflated.
    if (parent != null) {
      // The two-argument LayoutInflater.inflate attaches the layout to parent. bind then searches
      // parent, so getRoot returns parent rather than a separate layout root.
      inflater.inflate(R$layout.econtext_view, parent);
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
