/*
 * Binds the TWINT layout, added into a caller's parent, to a holder that exposes its
 * store-payment-method switch. inflate appends the layout's views to parent and calls bind with
 * parent, so getRoot returns that parent rather than a newly created view. bind throws a
 * NullPointerException naming the switch's ID if the switch is absent.
 */
package com.adyen.checkout.twint.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.adyen.checkout.twint.R$id;
import com.adyen.checkout.twint.R$layout;

public final class TwintViewBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final SwitchCompat switchStorePaymentMethod;

  private TwintViewBinding(@NonNull View rootView,
      @NonNull SwitchCompat switchStorePaymentMethod) {
    this.rootView = rootView;
    this.switchStorePaymentMethod = switchStorePaymentMethod;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static TwintViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the inflated views to parent because parent is non-null at
    // this point.
    inflater.inflate(R$layout.twint_view, parent);
    return bind(parent);
  }

  @NonNull
  public static TwintViewBinding bind(@NonNull View rootView) {
    // Looks up the required child; its ID is reported if it is missing.
    int id;
    missingId: {
      id = R$id.switch_storePaymentMethod;
      SwitchCompat switchStorePaymentMethod = ViewBindings.findChildViewById(rootView, id);
      if (switchStorePaymentMethod == null) {
        break missingId;
      }

      return new TwintViewBinding(rootView, switchStorePaymentMethod);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
