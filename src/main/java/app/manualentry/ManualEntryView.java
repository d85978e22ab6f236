/*
 * Lets the presenter change the form without touching widgets: it names fields by view ids such as
 * R.id.card_number_et and reads their text back through getFieldText.
 */
package app.manualentry;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import cards.CardType;

/** The card form as its presenter drives it; the fields are named by their view ids. */
public interface ManualEntryView {

    void resetField(int fieldId);

    /**
     * The presenter passes false here to show a field's error; resetField clears it.
     */
    void showValidation(int fieldId, boolean hasFocus);

    void validateCvc();

    void updateCvcHint(CardType type);

    void highlightField(EditText field, boolean hasFocus);

    void showCardNumberError(int stringId);

    void setActionButtonEnabled(boolean enable);

    void setSaveCardEnabled(boolean enable);

    void bindViews(View view);

    void restoreCard(Bundle savedInstanceState);

    void fillCard();

    void launchCardScanner();

    FragmentActivity getHostActivity();

    void notifyFormReady();

    void focusField(int fieldId);

    String getFieldText(int fieldId);
}
