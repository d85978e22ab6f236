/*
 * Binds the views of the online banking layout to typed fields. inflate attaches the layout to a
 * required parent and passes that parent to bind. bind looks up three children by id and builds
 * the binding only when all three are found. Because the parent itself becomes the root, getRoot
 * returns the container the caller supplied, not a new view.
 */
package com.adyen.checkout.onlinebankingcore.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.adyen.checkout.onlinebankingcore.R$id;
import com.adyen.checkout.onlinebankingcore.R$layout;
import com.google.android.material.textfield.TextInputLayout;

public final class OnlineBankingViewBinding implements ViewBinding {
    /**
     * The view passed to bind; after inflate this is the caller's parent.
     */
    private final View rootView;
    public final AppCompatAutoCompleteTextView autoCompleteTextViewOnlineBanking;
    public final TextInputLayout textInputLayoutOnlineBanking;
    public final TextView textviewTermsAndConditions;

    private OnlineBankingViewBinding(View rootView, AppCompatAutoCompleteTextView autoCompleteTextViewOnlineBanking,
            TextInputLayout textInputLayoutOnlineBanking, TextView textviewTermsAndConditions) {
        this.rootView = rootView;
        this.autoCompleteTextViewOnlineBanking = autoCompleteTextViewOnlineBanking;
        this.textInputLayoutOnlineBanking = textInputLayoutOnlineBanking;
        this.textviewTermsAndConditions = textviewTermsAndConditions;
    }

    /**
     * A null parent fails with a NullPointerException before anything is inflated.
     */
    public static OnlineBankingViewBinding inflate(LayoutInflater layoutInflater, ViewGroup parent) {
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        // The two-argument inflate with a non-null parent attaches the new views to it, so bind
        // can find them as its children.
        layoutInflater.inflate(R$layout.online_banking_view, parent);
        return bind(parent);
    }

    public static OnlineBankingViewBinding bind(View view) {
        // holds the id of the view being looked up, reported if it is missing
        int id = R$id.autoCompleteTextView_onlineBanking;
        AppCompatAutoCompleteTextView autoCompleteTextViewOnlineBanking =
                ViewBindings.findChildViewById(view, id);
        if (autoCompleteTextViewOnlineBanking != null) {
            id = R$id.textInputLayout_onlineBanking;
            TextInputLayout textInputLayoutOnlineBanking = ViewBindings.findChildViewById(view, id);
            if (textInputLayoutOnlineBanking != null) {
                id = R$id.textview_termsAndConditions;
                TextView textviewTermsAndConditions = ViewBindings.findChildViewById(view, id);
                if (textviewTermsAndConditions != null) {
                    return new OnlineBankingViewBinding(view, autoCompleteTextViewOnlineBanking,
                            textInputLayoutOnlineBanking, textviewTermsAndConditions);
                }
            }
        }
        // Reached when any lookup returns null, and id still holds that lookup's id. For example,
        // a missing text input layout puts the resource name of R$id.textInputLayout_onlineBanking
        // in the message.
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public View getRoot() {
        return rootView;
    }
}
