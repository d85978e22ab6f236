/*
 * Binds a layout whose root is itself a TextView, so no child lookup is needed and the root and
 * textView fields hold the same object.
 */
package com.adyen.checkout.ui.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.adyen.checkout.ui.core.R$layout;

public final class TextViewHolderBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView textView;

  private TextViewHolderBinding(@NonNull TextView rootView, @NonNull TextView textView) {
    this.rootView = rootView;
    this.textView = textView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static TextViewHolderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R$layout.text_view_holder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TextViewHolderBinding bind(@NonNull View rootView) {
    // The null check gives a named NullPointerException. A non-null root that is not a TextView
    // throws ClassCastException at the casts below.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The same reference fills both fields, so any change made through textView is a change to the
    // root.
    TextView textView = (TextView) rootView;
    return new TextViewHolderBinding((TextView) rootView, textView);
  }
}
