/*
 * Gives typed references to the views of the PayTo form layout, so callers reach each one without
 * a lookup of their own. An instance comes from inflate or bind. inflate adds the layout's views
 * under a given parent and then binds against that parent. bind searches a root view for every
 * required ID and either builds the binding or throws on the first one it cannot find. The layout
 * is expected to hold two LinearLayout containers, a MaterialButtonToggleGroup with two buttons,
 * input fields paired with TextInputLayouts, and three TextViews.
 */
package com.adyen.checkout.payto.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.adyen.checkout.payto.R;
import com.adyen.checkout.ui.core.internal.ui.view.AdyenTextInputEditText;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Its only constructor is private and is called only from bind, so every instance holds a non-null
 * reference for each of its 26 child-view fields plus the root. All fields are final, so the
 * references never change after binding, even if the view tree is changed later.
 */
public final class PaytoViewBinding implements ViewBinding {
  /**
   * This is the view passed to bind. After inflate it is the caller's parent container, not a new
   * top-level view made from the layout.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final AppCompatAutoCompleteTextView autoCompleteTextViewPayIdType;

  @NonNull
  public final MaterialButton buttonToggleBsb;

  @NonNull
  public final MaterialButton buttonTogglePayId;

  /**
   * Each edit text has a TextInputLayout field with a matching name, but bind looks them up as
   * separate IDs. Both must exist in the layout, or binding fails.
   */
  @NonNull
  public final AdyenTextInputEditText editTextBsbAccountNumber;

  @NonNull
  public final AdyenTextInputEditText editTextBsbStateBranch;

  @NonNull
  public final AdyenTextInputEditText editTextFirstName;

  @NonNull
  public final AdyenTextInputEditText editTextLastName;

  @NonNull
  public final AdyenTextInputEditText editTextPayIdAbnNumber;

  @NonNull
  public final AdyenTextInputEditText editTextPayIdEmailAddress;

  @NonNull
  public final AdyenTextInputEditText editTextPayIdOrganizationId;

  @NonNull
  public final AdyenTextInputEditText editTextPayIdPhoneNumber;

  /**
   * These two containers are plain LinearLayouts. Any show or hide logic for them lives in code
   * that uses the binding.
   */
  @NonNull
  public final LinearLayout layoutBsbContent;

  @NonNull
  public final LinearLayout layoutPayIdContent;

  @NonNull
  public final TextInputLayout textInputLayoutBsbAccountNumber;

  @NonNull
  public final TextInputLayout textInputLayoutBsbStateBranch;

  @NonNull
  public final TextInputLayout textInputLayoutFirstName;

  @NonNull
  public final TextInputLayout textInputLayoutLastName;

  @NonNull
  public final TextInputLayout textInputLayoutPayIdAbnNumber;

  @NonNull
  public final TextInputLayout textInputLayoutPayIdEmailAddress;

  @NonNull
  public final TextInputLayout textInputLayoutPayIdOrganizationId;

  @NonNull
  public final TextInputLayout textInputLayoutPayIdPhoneNumber;

  @NonNull
  public final TextInputLayout textInputLayoutPayIdType;

  @NonNull
  public final TextView textViewBsbDescription;

  @NonNull
  public final TextView textViewModeSelection;

  @NonNull
  public final TextView textViewPayIdDescription;

  /**
   * The toggle group and the two MaterialButtons are separate fields, so the buttons can be
   * reached without going through the group.
   */
  @NonNull
  public final MaterialButtonToggleGroup toggleButtonChoice;

  /**
   * No null checks are needed here, because bind leaves its labeled block before this call
   * whenever any lookup returns null. Arguments come in the same order that bind finds the views.
   */
  private PaytoViewBinding(@NonNull View rootView,
      @NonNull AppCompatAutoCompleteTextView autoCompleteTextViewPayIdType,
      @NonNull MaterialButton buttonToggleBsb, @NonNull MaterialButton buttonTogglePayId,
      @NonNull AdyenTextInputEditText editTextBsbAccountNumber,
      @NonNull AdyenTextInputEditText editTextBsbStateBranch,
      @NonNull AdyenTextInputEditText editTextFirstName,
      @NonNull AdyenTextInputEditText editTextLastName,
      @NonNull AdyenTextInputEditText editTextPayIdAbnNumber,
      @NonNull AdyenTextInputEditText editTextPayIdEmailAddress,
      @NonNull AdyenTextInputEditText editTextPayIdOrganizationId,
      @NonNull AdyenTextInputEditText editTextPayIdPhoneNumber,
      @NonNull LinearLayout layoutBsbContent, @NonNull LinearLayout layoutPayIdContent,
      @NonNull TextInputLayout textInputLayoutBsbAccountNumber,
      @NonNull TextInputLayout textInputLayoutBsbStateBranch,
      @NonNull TextInputLayout textInputLayoutFirstName,
      @NonNull TextInputLayout textInputLayoutLastName,
      @NonNull TextInputLayout textInputLayoutPayIdAbnNumber,
      @NonNull TextInputLayout textInputLayoutPayIdEmailAddress,
      @NonNull TextInputLayout textInputLayoutPayIdOrganizationId,
      @NonNull TextInputLayout textInputLayoutPayIdPhoneNumber,
      @NonNull TextInputLayout textInputLayoutPayIdType, @NonNull TextView textViewBsbDescription,
      @NonNull TextView textViewModeSelection, @NonNull TextView textViewPayIdDescription,
      @NonNull MaterialButtonToggleGroup toggleButtonChoice) {
    this.rootView = rootView;
    this.autoCompleteTextViewPayIdType = autoCompleteTextViewPayIdType;
    this.buttonToggleBsb = buttonToggleBsb;
    this.buttonTogglePayId = buttonTogglePayId;
    this.editTextBsbAccountNumber = editTextBsbAccountNumber;
    this.editTextBsbStateBranch = editTextBsbStateBranch;
    this.editTextFirstName = editTextFirstName;
    this.editTextLastName = editTextLastName;
    this.editTextPayIdAbnNumber = editTextPayIdAbnNumber;
    this.editTextPayIdEmailAddress = editTextPayIdEmailAddress;
    this.editTextPayIdOrganizationId = editTextPayIdOrganizationId;
    this.editTextPayIdPhoneNumber = editTextPayIdPhoneNumber;
    this.layoutBsbContent = layoutBsbContent;
    this.layoutPayIdContent = layoutPayIdContent;
    this.textInputLayoutBsbAccountNumber = textInputLayoutBsbAccountNumber;
    this.textInputLayoutBsbStateBranch = textInputLayoutBsbStateBranch;
    this.textInputLayoutFirstName = textInputLayoutFirstName;
    this.textInputLayoutLastName = textInputLayoutLastName;
    this.textInputLayoutPayIdAbnNumber = textInputLayoutPayIdAbnNumber;
    this.textInputLayoutPayIdEmailAddress = textInputLayoutPayIdEmailAddress;
    this.textInputLayoutPayIdOrganizationId = textInputLayoutPayIdOrganizationId;
    this.textInputLayoutPayIdPhoneNumber = textInputLayoutPayIdPhoneNumber;
    this.textInputLayoutPayIdType = textInputLayoutPayIdType;
    this.textViewBsbDescription = textViewBsbDescription;
    this.textViewModeSelection = textViewModeSelection;
    this.textViewPayIdDescription = textViewPayIdDescription;
    this.toggleButtonChoice = toggleButtonChoice;
  }

  /**
   * Callers use this view to add the binding's content to a screen or to compare it against other
   * views.
   */
  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * The layout is added directly into parent, so parent is required. No separate top-level view is
   * returned or kept.
   */
  @NonNull
  public static PaytoViewBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
    // @NonNull is not enforced at runtime, so a null from a Java caller is rejected here with the
    // argument name before any inflation happens.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // LayoutInflater.inflate(int, ViewGroup) with a non-null parent attaches the new views and
    // returns parent. That is why its result can be ignored and parent is bound instead. Calling
    // inflate twice on the same parent adds a second copy whose IDs repeat those of the first.
    inflater.inflate(R.layout.payto_view, parent);
    // Binding searches under parent, so the references point at the views just attached. If an ID
    // appears more than once under parent, the lookup takes the first match it meets among
    // parent's children.
    return bind(parent);
  }

  /**
   * ViewBindings.findChildViewById searches only the descendants of rootView, never rootView
   * itself. If rootView is not a ViewGroup, the first lookup already returns null and the error
   * names that first ID.
   */
  @NonNull
  public static PaytoViewBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its ID kept for the error message.
    int id;
    // The success path returns from inside this block, so the statements after it run only when
    // some lookup has failed.
    missingId: {
      // id is set before each lookup so that a break leaves it holding the ID that failed. For
      // example, if the first two views are found but button_toggle_payId is missing, the third
      // check breaks with id equal to R.id.button_toggle_payId.
      id = R.id.autoCompleteTextView_payId_type;
      AppCompatAutoCompleteTextView autoCompleteTextViewPayIdType = ViewBindings.findChildViewById(rootView, id);
      if (autoCompleteTextViewPayIdType == null) {
        break missingId;
      }

      id = R.id.button_toggle_bsb;
      MaterialButton buttonToggleBsb = ViewBindings.findChildViewById(rootView, id);
      if (buttonToggleBsb == null) {
        break missingId;
      }

      id = R.id.button_toggle_payId;
      MaterialButton buttonTogglePayId = ViewBindings.findChildViewById(rootView, id);
      if (buttonTogglePayId == null) {
        break missingId;
      }

      id = R.id.editText_bsb_account_number;
      AdyenTextInputEditText editTextBsbAccountNumber = ViewBindings.findChildViewById(rootView, id);
      if (editTextBsbAccountNumber == null) {
        break missingId;
      }

      id = R.id.editText_bsb_state_branch;
      AdyenTextInputEditText editTextBsbStateBranch = ViewBindings.findChildViewById(rootView, id);
      if (editTextBsbStateBranch == null) {
        break missingId;
      }

      id = R.id.editText_first_name;
      AdyenTextInputEditText editTextFirstName = ViewBindings.findChildViewById(rootView, id);
      if (editTextFirstName == null) {
        break missingId;
      }

      id = R.id.editText_last_name;
      AdyenTextInputEditText editTextLastName = ViewBindings.findChildViewById(rootView, id);
      if (editTextLastName == null) {
        break missingId;
      }

      id = R.id.edit_text_pay_id_abn_number;
      AdyenTextInputEditText editTextPayIdAbnNumber = ViewBindings.findChildViewById(rootView, id);
      if (editTextPayIdAbnNumber == null) {
        break missingId;
      }

      id = R.id.edit_text_pay_id_email_address;
      AdyenTextInputEditText editTextPayIdEmailAddress = ViewBindings.findChildViewById(rootView, id);
      if (editTextPayIdEmailAddress == null) {
        break missingId;
      }

      id = R.id.editText_payId_organizationId;
      AdyenTextInputEditText editTextPayIdOrganizationId = ViewBindings.findChildViewById(rootView, id);
      if (editTextPayIdOrganizationId == null) {
        break missingId;
      }

      id = R.id.editText_payId_phone_number;
      AdyenTextInputEditText editTextPayIdPhoneNumber = ViewBindings.findChildViewById(rootView, id);
      if (editTextPayIdPhoneNumber == null) {
        break missingId;
      }

      id = R.id.layout_bsb_content;
      LinearLayout layoutBsbContent = ViewBindings.findChildViewById(rootView, id);
      if (layoutBsbContent == null) {
        break missingId;
      }

      id = R.id.layout_payId_content;
      LinearLayout layoutPayIdContent = ViewBindings.findChildViewById(rootView, id);
      if (layoutPayIdContent == null) {
        break missingId;
      }

      id = R.id.textInputLayout_bsb_account_number;
      TextInputLayout textInputLayoutBsbAccountNumber = ViewBindings.findChildViewById(rootView, id);
      if (textInputLayoutBsbAccountNumber == null) {
        break missingId;
      }

      id = R.id.textInputLayout_bsb_state_branch;
      TextInputLayout textInputLayoutBsbStateBranch = ViewBindings.findChildViewById(rootView, id);
      if (textInputLayoutBsbStateBranch == null) {
        break missingId;
      }

      id = R.id.textInputLayout_first_name;
      TextInputLayout textInputLayoutFirstName = ViewBindings.findChildViewById(rootView, id);
      if (textInputLayoutFirstName == null) {
        break missingId;
      }

      id = R.id.textInputLayout_last_name;
      TextInputLayout textInputLayoutLastName = ViewBindings.findChildViewById(rootView, id);
      if (textInputLayoutLastName == null) {
        break missingId;
      }

      id = R.id.text_input_layout_pay_id_abn_number;
      TextInputLayout textInputLayoutPayIdAbnNumber = ViewBindings.findChildViewById(rootView, id);
      if (textInputLayoutPayIdAbnNumber == null) {
        break missingId;
      }

      id = R.id.text_input_layout_pay_id_email_address;
      TextInputLayout textInputLayoutPayIdEmailAddress = ViewBindings.findChildViewById(rootView, id);
      if (textInputLayoutPayIdEmailAddress == null) {
        break missingId;
      }

      id = R.id.textInputLayout_payId_organizationId;
      TextInputLayout textInputLayoutPayIdOrganizationId = ViewBindings.findChildViewById(rootView, id);
      if (textInputLayoutPayIdOrganizationId == null) {
        break missingId;
      }

      id = R.id.textInputLayout_payId_phone_number;
      TextInputLayout textInputLayoutPayIdPhoneNumber = ViewBindings.findChildViewById(rootView, id);
      if (textInputLayoutPayIdPhoneNumber == null) {
        break missingId;
      }

      // The PayID type layout is checked separately from the auto-complete field looked up first.
      // A layout that keeps the field but drops this wrapper still fails here.
      id = R.id.textInputLayout_payId_type;
      TextInputLayout textInputLayoutPayIdType = ViewBindings.findChildViewById(rootView, id);
      if (textInputLayoutPayIdType == null) {
        break missingId;
      }

      id = R.id.textView_bsb_description;
      TextView textViewBsbDescription = ViewBindings.findChildViewById(rootView, id);
      if (textViewBsbDescription == null) {
        break missingId;
      }

      id = R.id.textView_modeSelection;
      TextView textViewModeSelection = ViewBindings.findChildViewById(rootView, id);
      if (textViewModeSelection == null) {
        break missingId;
      }

      id = R.id.textView_payId_description;
      TextView textViewPayIdDescription = ViewBindings.findChildViewById(rootView, id);
      if (textViewPayIdDescription == null) {
        break missingId;
      }

      // This is the last of the 26 checks. Reaching the return below means every required view was
      // found.
      id = R.id.toggleButton_choice;
      MaterialButtonToggleGroup toggleButtonChoice = ViewBindings.findChildViewById(rootView, id);
      if (toggleButtonChoice == null) {
        break missingId;
      }

      // Views are passed positionally, so their order must match the constructor's parameter list
      // exactly. Swapping two views of the same type would still compile but would bind the wrong
      // fields.
      return new PaytoViewBinding(rootView, autoCompleteTextViewPayIdType, buttonToggleBsb,
          buttonTogglePayId, editTextBsbAccountNumber, editTextBsbStateBranch, editTextFirstName,
          editTextLastName, editTextPayIdAbnNumber, editTextPayIdEmailAddress,
          editTextPayIdOrganizationId, editTextPayIdPhoneNumber, layoutBsbContent,
          layoutPayIdContent, textInputLayoutBsbAccountNumber, textInputLayoutBsbStateBranch,
          textInputLayoutFirstName, textInputLayoutLastName, textInputLayoutPayIdAbnNumber,
          textInputLayoutPayIdEmailAddress, textInputLayoutPayIdOrganizationId,
          textInputLayoutPayIdPhoneNumber, textInputLayoutPayIdType, textViewBsbDescription,
          textViewModeSelection, textViewPayIdDescription, toggleButtonChoice);
    }
    // getResources().getResourceName returns the full resource name, in the form
    // package:type/entry, for the ID that failed. If the ID is not a known resource, that call
    // throws Resources.NotFoundException instead of the exception below.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is reported as a NullPointerException whose message carries the resource
    // name. This makes clear which ID the layout lacks, rather than failing later on a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
