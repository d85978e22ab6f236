/*
 * Rebuilds the field from its digits after each edit, writes the result back when it differs, then
 * reports the formatted text.
 */
package watchers;

import android.text.Editable;
import android.text.TextWatcher;

import app.manualentry.ManualEntryPresenter;

/** Keeps the expiry date as MM/YY (at most four digits, the slash after the month) and tells the presenter. */
public class ExpiryDateTextWatcher implements TextWatcher {

    private final ManualEntryPresenter presenter;
    /**
     * Set during the rewrite, so the nested afterTextChanged that replace fires is ignored.
     */
    private boolean formatting;

    public ExpiryDateTextWatcher(ManualEntryPresenter presenter) {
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
        if (formatting) return;
        String digits = s.toString().replaceAll("\\D", "");
        if (digits.length() > 4) digits = digits.substring(0, 4);
        // The slash appears only with a third digit: 12 stays 12, 123 becomes 12/3, and 12305 is
        // cut to 1230 and shown as 12/30.
        String formatted = digits.length() > 2 ? digits.substring(0, 2) + "/" + digits.substring(2) : digits;
        if (!formatted.equals(s.toString())) {
            formatting = true;
            s.replace(0, s.length(), formatted);
            formatting = false;
        }
        // Unlike the card number watcher, this passes the slashed form to the presenter, not bare
        // digits.
        presenter.onExpiryDateChanged(formatted);
    }
}
