/*
 * Tracks three validity flags, one per field, recomputes them on each text change and combines
 * them into the pay button's enabled state. The card number also fixes the card type, which sets
 * the CVC length, the CVC hint and whether saving the card is offered. Errors show only once a
 * field holds a whole value or loses focus, and focus moves to the next field when the current one
 * becomes valid.
 */
package app.manualentry;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import java.util.Calendar;

import cards.CardType;
import core.EnvironmentConfig;
import core.PiaMode;
import eu.quamera.pia.PiaInterfaceConfiguration;
import eu.quamera.pia.PiaSDK;
import eu.quamera.pia.R;
import eu.quamera.pia.card.CardScheme;
import eu.quamera.pia.ui.custom.PiaButton;
import eu.quamera.pia.ui.themes.PiaTheme;
import pia.ui.Presenter;
import pia.ui.ProgressView;

/**
 * The card form's rules: the card type from the number, when each field is valid, the messages
 * and the pay button, which is enabled only while all fields are valid.
 */
public class ManualEntryPresenter implements Presenter, View.OnFocusChangeListener {

    public final ManualEntryView view;
    /**
     * Starts as the unsupported type, so the first number that matches a scheme counts as a change
     * and updates the CVC hint.
     */
    private CardType cardType = CardType.NOT_SUPPORTED_CREDIT_CARD;
    private boolean cardNumberValid;
    private boolean expiryValid;
    /**
     * With the CVC field hidden it counts as valid from the start, so only two fields decide the
     * button.
     */
    private boolean cvcValid = !EnvironmentConfig.showCvc;

    public ManualEntryPresenter(ManualEntryView view) {
        this.view = view;
    }

    /** A number is taken when a scheme takes its type, its length fits and its Luhn check digit holds. */
    public static boolean isValidCardNumber(String number, PiaMode mode) {
        CardType type = CardType.fromCardNumber(number);
        // && binds tighter than ||, so Maestro is refused only in SAVE_CARD mode; the upper length
        // limit is the matched type's own maxLength.
        if (CardScheme.Companion.excludesCard(type) || mode == PiaMode.SAVE_CARD && type == CardType.MAESTRO
                || number.length() < 12 || number.length() > type.maxLength) {
            return false;
        }
        // Luhn sum from the right: the check digit (i = 0) is kept, every second digit is doubled
        // and 9 taken off when the result is above 9, e.g. a 7 becomes 14, then 5; the number
        // passes when the sum ends in 0.
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            sum += digit;
        }
        return sum % 10 == 0;
    }

    /** MM/YY of this month or later. */
    public static boolean isValidExpiry(String text, Calendar now) {
        if (!text.matches("(0[1-9]|1[0-2])/\\d{2}")) return false;
        int month = Integer.parseInt(text.substring(0, 2));
        // Two-digit years are read as 20YY, so "99" means 2099.
        int year = 2000 + Integer.parseInt(text.substring(3));
        // Calendar.MONTH counts from 0, so in March it is 2: "03/YY" passes (3 > 2) while "02/YY"
        // fails; a later year passes whatever the month.
        return year > now.get(Calendar.YEAR) || year == now.get(Calendar.YEAR) && month > now.get(Calendar.MONTH);
    }

    public static boolean isValidCvc(String cvc, CardType type) {
        // Exactly the type's length in digits: 3 for most types, 4 for AMERICAN_EXPRESS.
        return cvc.matches("\\d{" + type.cvcLength() + "}");
    }

    public void onCardNumberChanged(String number) {
        CardType type = CardType.fromCardNumber(number);
        if (type != cardType) {
            cardType = type;
            view.updateCvcHint(type);
            // Saving is offered for every type but MAESTRO, matching the SAVE_CARD refusal in
            // isValidCardNumber.
            view.setSaveCardEnabled(type != CardType.MAESTRO);
        }
        cardNumberValid = isValidCardNumber(number, PiaSDK.getInstance().getPiaMode());
        // A whole number (or an unknown one past its issuer digits) is judged while typing.
        boolean whole = number.length() >= type.maxLength || number.length() >= 6 && CardScheme.Companion.excludesCard(type);
        if (whole && !cardNumberValid) {
            view.showValidation(R.id.card_number_et, false);
        } else {
            view.resetField(R.id.card_number_et);
        }
        if (whole && cardNumberValid) view.focusField(R.id.expiry_date_et);
        // The CVC is rechecked against the new type: "123", valid for VISA, turns invalid once the
        // number becomes AMERICAN_EXPRESS.
        view.validateCvc();
        onCvcChanged(view.getFieldText(R.id.cvc_et));
    }

    public void onExpiryDateChanged(String text) {
        expiryValid = isValidExpiry(text, Calendar.getInstance());
        // Only a full five-character entry shows an error; a partial one such as "1" just resets
        // the field.
        if (text.length() == 5 && !expiryValid) {
            view.showValidation(R.id.expiry_date_et, false);
        } else {
            view.resetField(R.id.expiry_date_et);
        }
        if (expiryValid && EnvironmentConfig.showCvc) view.focusField(R.id.cvc_et);
        updateActionButton();
    }

    public void onCvcChanged(String cvc) {
        cvcValid = !EnvironmentConfig.showCvc || isValidCvc(cvc, cardType);
        updateActionButton();
    }

    private void updateActionButton() {
        view.setActionButtonEnabled(cardNumberValid && expiryValid && cvcValid);
    }

    /** A field that is left with an invalid value shows its message; one that is entered, or valid, none. */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        int id = v.getId();
        // Any field other than the card number and the expiry is taken as the CVC.
        boolean valid = id == R.id.card_number_et ? cardNumberValid : id == R.id.expiry_date_et ? expiryValid : cvcValid;
        if (hasFocus || valid || view.getFieldText(id).isEmpty()) {
            view.resetField(id);
        } else {
            view.showValidation(id, false);
        }
    }

    /** A field's background: the theme's border while it has focus, else its error colour. */
    public Drawable fieldBackground(int fieldHeight, boolean hasFocus) {
        PiaTheme theme = PiaTheme.getUiTheme(view.getHostActivity());
        Integer corner = PiaInterfaceConfiguration.getInstance().getFieldRoundCorner();
        GradientDrawable shape = new GradientDrawable();
        // Without a configured corner the radius is 3; a configured one is capped at half the
        // height, so 20 on a 30-pixel field gives 15.
        shape.setCornerRadius(corner == null ? 3 : Math.min(corner, fieldHeight / 2));
        shape.setColor(theme.getTextFieldBackgroundColor());
        shape.setStroke(3, hasFocus ? theme.getTextFieldBorderColor() : theme.getTextFieldErrorColor());
        return shape;
    }

    /** A disabled button is faded. */
    public void styleActionButton(PiaButton button, boolean enable) {
        button.setEnabled(enable);
        button.setAlpha(enable ? 1f : 0.5f);
    }

    /** The form shows no progress of its own: its activity does while the card is posted. */
    @Override
    public void attach(ProgressView progressView) {
    }

    @Override
    public void pause() {
    }

    @Override
    public void stop() {
    }
}
