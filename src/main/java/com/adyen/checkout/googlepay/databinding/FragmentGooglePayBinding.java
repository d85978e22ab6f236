/*
 * Wraps the FrameLayout root of the Google Pay fragment layout. There are no child views to look
 * up, so bind only checks for null and casts. inflate creates the layout unattached and adds it to
 * parent only when asked.
 */
package com.adyen.checkout.googlepay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.adyen.checkout.googlepay.R$layout;

public final class FragmentGooglePayBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;
  
  private FragmentGooglePayBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }
  
  @NonNull
  public static FragmentGooglePayBinding bind(@NonNull View rootView) {
    // The cast throws ClassCastException if rootView is not a FrameLayout.
    if (rootView != null)
      return new FragmentGooglePayBinding((FrameLayout)rootView); 
    throw new NullPointerException("rootView");
  }
  
  @NonNull
  public static FragmentGooglePayBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, inflate returns the layout's own root; parent, if given, only
    // supplies layout params. Passing attachToParent true needs a non-null parent for addView.
    View root = inflater.inflate(R$layout.fragment_google_pay, parent, false);
    if (attachToParent)
      parent.addView(root); 
    return bind(root);
  }
  
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return this.rootView;
  }
}
