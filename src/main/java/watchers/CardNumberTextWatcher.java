/*
 * Normalises the card number field after every edit. It keeps only the digits, picks the card type
 * from them, cuts them to that type's maximum, puts spaces at the group breaks and writes the text
 * back only when it differs. The presenter gets the bare digits once per user edit and never the
 * spaced text.
 */
package watchers;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import app.manualentry.ManualEntryPresenter;
import cards.CardType;
import eu.quamera.pia.utils.StringUtils;

/**
 * Keeps the card number in its type's digit groups (4-6-5 for American Express, 4-6-4 for Diners
 * Club, else fours), no longer than the type's longest number, and tells the presenter.
 */
public class CardNumberTextWatcher implements TextWatcher {

    private final ManualEntryPresenter presenter;
    private final EditText field;
    /**
     * True while this watcher rewrites the field, so the afterTextChanged fired by its own replace
     * returns at once instead of looping.
     */
    private boolean formatting;

    public CardNumberTextWatcher(ManualEntryPresenter presenter, EditText field) {
        this.presenter = presenter;
        this.field = field;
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
        String digits = StringUtils.cleanPatternFromContent(s.toString()).replaceAll("\\D", "");
        CardType type = CardType.fromCardNumber(digits);
        digits = StringUtils.safeSubString(digits, 0, type.maxLength);
        // Breaks are offsets into the digit string: {4, 10} splits 15 digits as 4-6-5 and 14
        // digits as 4-6-4, while {4, 8, 12, 16} gives fours.
        int[] groups = type == CardType.AMERICAN_EXPRESS || type == CardType.DINERS_CLUB
                ? new int[]{4, 10} : new int[]{4, 8, 12, 16};
        StringBuilder formatted = new StringBuilder(digits);
        // Inserting from the last break backwards keeps the earlier offsets valid. The strict >
        // adds no trailing space, so 16 digits with a break at 16 give 4111 1111 1111 1111.
        for (int i = groups.length - 1; i >= 0; i--) {
            if (digits.length() > groups[i]) formatted.insert(groups[i], ' ');
        }
        if (!formatted.toString().equals(s.toString())) {
            formatting = true;
            s.replace(0, s.length(), formatted);
            formatting = false;
            // The cursor goes to the end even when the user edited in the middle of the number.
            field.setSelection(field.getText().length());
        }
        presenter.onCardNumberChanged(digits);
    }
}
