/*
 * Trims the CVC field to cvcLength and forwards whatever remains to the presenter; this watcher
 * does no digit filtering.
 */
package watchers;

import android.text.Editable;
import android.text.TextWatcher;

import app.manualentry.ManualEntryPresenter;

/** Keeps the CVC to the detected card type's length (set by the form) and tells the presenter. */
public class CvcTextWatcher implements TextWatcher {

    private final ManualEntryPresenter presenter;
    /**
     * Public and mutable so the form can change it, for example to 4 when the number turns out to
     * be American Express.
     */
    public int cvcLength = 3;

    public CvcTextWatcher(ManualEntryPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() > cvcLength) {
            // The delete fires afterTextChanged again with the shortened text, and that call
            // reports it, so returning here avoids a second report.
            s.delete(cvcLength, s.length());
            return;
        }
        presenter.onCvcChanged(s.toString());
    }
}
