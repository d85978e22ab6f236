/*
 * Binds a layout that is added into a caller's parent and exposes its FragmentContainerView.
 * inflate puts the layout's views directly into parent, then bind treats parent as the root and
 * looks up the container. If the container is absent, bind throws with its resource name.
 */
package com.adyen.checkout.twint.action.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.adyen.checkout.twint.action.R$id;
import com.adyen.checkout.twint.action.R$layout;

public final class ViewTwintActionBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final FragmentContainerView fragmentContainer;

  private ViewTwintActionBinding(@NonNull View rootView,
      @NonNull FragmentContainerView fragmentContainer) {
    this.rootView = rootView;
    this.fragmentContainer = fragmentContainer;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewTwintActionBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Checked before inflating because the layout is added into parent, and parent then serves as
    // the binding's root. A null parent leaves nothing to bind against.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R$layout.view_twint_action, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewTwintActionBinding bind(@NonNull View rootView) {
    // Looks up the required child; its ID is reported if it is missing.
    int id;
    missingId: {
      id = R$id.fragmentContainer;
      // The container must sit below rootView under this exact ID for the binding to succeed.
      FragmentContainerView fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      return new ViewTwintActionBinding(rootView, fragmentContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
