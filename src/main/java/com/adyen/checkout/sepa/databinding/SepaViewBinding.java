/*
 * Binds the SEPA form's two text fields and their two input layouts to typed fields, so callers
 * skip manual lookups. inflate adds the layout's views straight into the caller's parent and then
 * hands that parent to bind, so the parent becomes the root. bind can also be called on its own
 * with any view whose children carry the four IDs. The constructor is private, so an instance is
 * only made through bind, which throws a NullPointerException naming the first absent ID.
 */
package com.adyen.checkout.sepa.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.adyen.checkout.sepa.R$id;
import com.adyen.checkout.sepa.R$layout;
import com.adyen.checkout.sepa.internal.ui.view.IbanInput;
import com.adyen.checkout.ui.core.internal.ui.view.AdyenTextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class SepaViewBinding implements ViewBinding {
  /**
   * Root the four views were found under; after inflate this is the parent that was passed in, not
   * a newly created view.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final AdyenTextInputEditText editTextHolderName;

  @NonNull
  public final IbanInput editTextIbanNumber;

  @NonNull
  public final TextInputLayout textInputLayoutHolderName;

  @NonNull
  public final TextInputLayout textInputLayoutIbanNumber;

  private SepaViewBinding(@NonNull View rootView, @NonNull AdyenTextInputEditText editTextHolderName,
      @NonNull IbanInput editTextIbanNumber, @NonNull TextInputLayout textInputLayoutHolderName,
      @NonNull TextInputLayout textInputLayoutIbanNumber) {
    this.rootView = rootView;
    this.editTextHolderName = editTextHolderName;
    this.editTextIbanNumber = editTextIbanNumber;
    this.textInputLayoutHolderName = textInputLayoutHolderName;
    this.textInputLayoutIbanNumber = textInputLayoutIbanNumber;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static SepaViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The check runs before anything is inflated because the two-argument inflate below adds the
    // views into parent, and bind then needs parent as its root.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R$layout.sepa_view, parent);
    return bind(parent);
  }

  @NonNull
  public static SepaViewBinding bind(@NonNull View rootView) {
    // Looks up each required child; the ID of the first missing one is reported.
    int id;
    // Each failed lookup breaks out of this block with id still holding the ID just tried, which
    // skips the return. For example, if the holder-name field is found but the IBAN field is not,
    // id is R$id.editText_ibanNumber and its resource name goes into the message.
    missingId: {
      id = R$id.editText_holderName;
      AdyenTextInputEditText editTextHolderName = ViewBindings.findChildViewById(rootView, id);
      if (editTextHolderName == null) {
        break missingId;
      }

      id = R$id.editText_ibanNumber;
      IbanInput editTextIbanNumber = ViewBindings.findChildViewById(rootView, id);
      if (editTextIbanNumber == null) {
        break missingId;
      }

      id = R$id.textInputLayout_holderName;
      TextInputLayout textInputLayoutHolderName = ViewBindings.findChildViewById(rootView, id);
      if (textInputLayoutHolderName == null) {
        break missingId;
      }

      id = R$id.textInputLayout_ibanNumber;
      TextInputLayout textInputLayoutIbanNumber = ViewBindings.findChildViewById(rootView, id);
      if (textInputLayoutIbanNumber == null) {
        break missingId;
      }

      return new SepaViewBinding(rootView, editTextHolderName, editTextIbanNumber,
          textInputLayoutHolderName, textInputLayoutIbanNumber);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
