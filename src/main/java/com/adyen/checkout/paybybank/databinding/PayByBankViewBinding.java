/*
 * Binds the views of the pay by bank layout. inflate attaches the layout to a required parent and
 * hands that parent to bind. bind looks up the search field, issuer list, search input layout and
 * no-match text by id, and builds the binding only when all four are found. Its root is the view
 * bind received, so after inflate getRoot returns the caller's parent.
 */
package com.adyen.checkout.paybybank.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.adyen.checkout.paybybank.R$id;
import com.adyen.checkout.paybybank.R$layout;
import com.adyen.checkout.ui.core.internal.ui.view.AdyenTextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class PayByBankViewBinding implements ViewBinding {
    /**
     * The view given to bind and returned by getRoot; after inflate it is the caller's parent.
     */
    private final View rootView;
    public final AdyenTextInputEditText editTextSearchQuery;
    public final RecyclerView recyclerIssuers;
    public final TextInputLayout textInputLayoutSearchQuery;
    public final TextView textViewNoMatchingIssuers;

    private PayByBankViewBinding(View rootView, AdyenTextInputEditText editTextSearchQuery,
            RecyclerView recyclerIssuers, TextInputLayout textInputLayoutSearchQuery,
            TextView textViewNoMatchingIssuers) {
        this.rootView = rootView;
        this.editTextSearchQuery = editTextSearchQuery;
        this.recyclerIssuers = recyclerIssuers;
        this.textInputLayoutSearchQuery = textInputLayoutSearchQuery;
        this.textViewNoMatchingIssuers = textViewNoMatchingIssuers;
    }

    /**
     * Fails with a NullPointerException naming parent when parent is null, before inflating.
     */
    public static PayByBankViewBinding inflate(LayoutInflater layoutInflater, ViewGroup parent) {
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        // With a non-null parent this inflate overload attaches the layout's views to it, which
        // bind relies on to find them.
        layoutInflater.inflate(R$layout.pay_by_bank_view, parent);
        return bind(parent);
    }

    public static PayByBankViewBinding bind(View view) {
        // holds the id of the view being looked up, reported if it is missing
        int id = R$id.editText_searchQuery;
        // A view with this id but another class fails this cast with ClassCastException, not the
        // missing-view error.
        AdyenTextInputEditText editTextSearchQuery = (AdyenTextInputEditText) ViewBindings.findChildViewById(view, id);
        if (editTextSearchQuery != null) {
            id = R$id.recycler_issuers;
            RecyclerView recyclerIssuers = (RecyclerView) ViewBindings.findChildViewById(view, id);
            if (recyclerIssuers != null) {
                id = R$id.textInputLayout_searchQuery;
                TextInputLayout textInputLayoutSearchQuery = (TextInputLayout) ViewBindings.findChildViewById(view, id);
                if (textInputLayoutSearchQuery != null) {
                    id = R$id.textView_noMatchingIssuers;
                    TextView textViewNoMatchingIssuers = (TextView) ViewBindings.findChildViewById(view, id);
                    if (textViewNoMatchingIssuers != null) {
                        return new PayByBankViewBinding(view, editTextSearchQuery, recyclerIssuers,
                                textInputLayoutSearchQuery, textViewNoMatchingIssuers);
                    }
                }
            }
        }
        // The checks stop at the first null, so id names that view. For example, a missing issuer
        // list reports the resource name of R$id.recycler_issuers.
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public View getRoot() {
        return rootView;
    }
}
