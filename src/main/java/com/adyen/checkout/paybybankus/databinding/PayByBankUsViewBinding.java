/*
 * Binds the five views of the paybybankus layout (logo, brand list, disclaimer body and header,
 * and title) to public final fields. inflate attaches the layout to a required parent and passes
 * that parent to bind. bind checks each id in turn and builds the binding only when none is
 * missing. It keeps the view it received as the root returned by getRoot.
 */
package com.adyen.checkout.paybybankus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.adyen.checkout.paybybankus.R$id;
import com.adyen.checkout.paybybankus.R$layout;

public final class PayByBankUsViewBinding implements ViewBinding {
    /**
     * Root returned by getRoot; after inflate it is the caller's parent, not a view created here.
     */
    private final View rootView;
    public final ImageView imageViewLogo;
    public final RecyclerView recyclerViewBrandList;
    public final TextView textViewDisclaimerBody;
    public final TextView textViewDisclaimerHeader;
    public final TextView textViewTitle;

    private PayByBankUsViewBinding(View rootView, ImageView imageViewLogo, RecyclerView recyclerViewBrandList,
            TextView textViewDisclaimerBody, TextView textViewDisclaimerHeader, TextView textViewTitle) {
        this.rootView = rootView;
        this.imageViewLogo = imageViewLogo;
        this.recyclerViewBrandList = recyclerViewBrandList;
        this.textViewDisclaimerBody = textViewDisclaimerBody;
        this.textViewDisclaimerHeader = textViewDisclaimerHeader;
        this.textViewTitle = textViewTitle;
    }

    /**
     * parent must be non-null, because the layout is attached to it and it is then searched for
     * the views.
     */
    public static PayByBankUsViewBinding inflate(LayoutInflater layoutInflater, ViewGroup parent) {
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        layoutInflater.inflate(R$layout.pay_by_bank_us_view, parent);
        return bind(parent);
    }

    /**
     * Lookups run in the order logo, brand list, disclaimer body, disclaimer header, title, and
     * stop at the first one that returns null.
     */
    public static PayByBankUsViewBinding bind(View view) {
        // holds the id of the view being looked up, reported if it is missing
        int id = R$id.imageView_logo;
        ImageView imageViewLogo = ViewBindings.findChildViewById(view, id);
        if (imageViewLogo != null) {
            id = R$id.recyclerView_brandList;
            RecyclerView recyclerViewBrandList = ViewBindings.findChildViewById(view, id);
            if (recyclerViewBrandList != null) {
                id = R$id.textView_disclaimerBody;
                TextView textViewDisclaimerBody = ViewBindings.findChildViewById(view, id);
                if (textViewDisclaimerBody != null) {
                    id = R$id.textView_disclaimerHeader;
                    TextView textViewDisclaimerHeader = ViewBindings.findChildViewById(view, id);
                    if (textViewDisclaimerHeader != null) {
                        id = R$id.textView_title;
                        TextView textViewTitle = ViewBindings.findChildViewById(view, id);
                        if (textViewTitle != null) {
                            return new PayByBankUsViewBinding(view, imageViewLogo, recyclerViewBrandList,
                                    textViewDisclaimerBody, textViewDisclaimerHeader, textViewTitle);
                        }
                    }
                }
            }
        }
        // id still holds the failed lookup's id. For example, if only the title is missing, the
        // message ends with the resource name for R$id.textView_title.
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public View getRoot() {
        return rootView;
    }
}
