/*
 * A card entry form for card number, expiry date and security code, with an optional save-card
 * switch and one action button that pays, reserves or saves. The fragment binds and themes the
 * views, then passes text changes and focus changes to a ManualEntryPresenter built in onCreate.
 * The presenter calls back through the ManualEntryView methods to show errors, restyle fields,
 * update the security-code hint and enable the button. A card carried in the arguments or in saved
 * state prefills the fields when the view is created, and taps on the button go to the host
 * activity's PaymentFormListener.
 */
package app.manualentry;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import eu.quamera.pia.PiaInterfaceConfiguration;
import eu.quamera.pia.PiaSDK;
import eu.quamera.pia.R;
import eu.quamera.pia.card.CardScheme;
import eu.quamera.pia.cardio.CreditCard;
import eu.quamera.pia.ui.custom.PiaButton;
import eu.quamera.pia.ui.custom.PiaTextView;
import eu.quamera.pia.ui.themes.PiaTheme;
import eu.quamera.pia.utils.StringUtils;
import eu.quamera.pia.utils.validator.PayButtonTextLabelOption;

import java.util.Locale;

import cards.CardType;
import payment.PaymentFormListener;
import core.CardScanner;
import core.EnvironmentConfig;
import core.PiaMode;
import watchers.CardNumberTextWatcher;
import watchers.CvcTextWatcher;
import watchers.ExpiryDateTextWatcher;
import pia.ui.Presenter;

public class ManualEntryFragment extends pia.ui.BaseFragment implements ManualEntryView {

    /**
     * The same key serves both saved instance state and fragment arguments, so restoreCard can
     * read a card from either one.
     */
    private static final String BUNDLE_DETECTED_CREDIT_CARD = "BUNDLE_DETECTED_CREDIT_CARD";

    public EditText cvcField;
    public EditText expiryDateField;
    public EditText cardNumberField;
    public LinearLayout saveCardLayout;
    public PiaButton actionButton;
    public SwitchCompat saveCardSwitch;
    public PaymentFormListener listener;
    public CreditCard creditCard;
    public ManualEntryPresenter presenter;
    public RelativeLayout cardFormLayout;
    public PiaTextView saveCardText, cardNumberLabel, expiryDateLabel, cvcTextView;
    /**
     * Kept as a field so updateCvcHint can change the length the watcher expects after the card
     * type changes.
     */
    public CvcTextWatcher cvcWatcher;
    public TextView cvcLabel;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Activity activity = getActivity();
        // listener stays null when the host activity does not implement PaymentFormListener;
        // notifyFormReady checks for that, but the pay label and the button click use it directly.
        if (activity instanceof PaymentFormListener) {
            listener = (PaymentFormListener) activity;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built here, before onCreateView, because onCreateView reaches the view methods through
        // the presenter's view reference.
        presenter = new ManualEntryPresenter(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores whatever restoreCard read, or null, so a recreated fragment prefills the same
        // card.
        outState.putParcelable(BUNDLE_DETECTED_CREDIT_CARD, creditCard);
        super.onSaveInstanceState(outState);
    }

    @Override
    public Presenter getPresenterInterface() {
        return presenter;
    }

    public void styleField(EditText field){
        int fieldTextColor = PiaTheme.getUiTheme(getActivity()).getTextFieldTextColor();
        field.setTextColor(fieldTextColor);

        // Reuses the field's own background shape when it has one, so the theme colours change
        // that shape in place.
        GradientDrawable bgShape = (GradientDrawable)field.getBackground();
        if (bgShape == null) bgShape = new GradientDrawable();
        bgShape.setCornerRadius(3);
        bgShape.setColor(PiaTheme.getUiTheme(getActivity()).getTextFieldBackgroundColor());
        bgShape.setStroke(3, PiaTheme.getUiTheme(getActivity()).getTextFieldBorderColor());

        // overwrite default field radius if it exists.
        if (PiaInterfaceConfiguration.getInstance().getFieldRoundCorner() != null) {
            // measure(0, 0) measures with unspecified size, so a height exists even before layout.
            // The configured radius is capped at half that height: with a 40 px field and a
            // configured radius of 30, the radius becomes 20 and the ends are fully rounded.
            field.measure(0, 0);
            int fieldHeight = field.getMeasuredHeight();
            int radiusAmt = PiaInterfaceConfiguration.getInstance().getFieldRoundCorner();
            radiusAmt = (radiusAmt >= (fieldHeight/2)) ? (fieldHeight/2) : radiusAmt;
            bgShape.setCornerRadius(radiusAmt);
        }
        field.setBackground(bgShape);

        field.setHintTextColor(PiaTheme.getUiTheme(getActivity()).getTextFieldHintColor());
    }
    @Override
    public void resetField(int fieldId) {
        EditText field = getField(fieldId);

        // Clears any error and draws a new background. The border is drawn only when the field has
        // focus, so an unfocused field ends up with a fill and no stroke.
        field.setError(null);
        field.setBackground(null);
        boolean hasFocus = field.hasFocus();
        GradientDrawable bgShape = new GradientDrawable();
        bgShape.setCornerRadius(PiaInterfaceConfiguration.getInstance().getFieldRoundCorner() == null ? 3.0F
                : PiaInterfaceConfiguration.getInstance().getFieldRoundCorner());
        bgShape.setColor(PiaTheme.getUiTheme(presenter.view.getHostActivity()).getTextFieldBackgroundColor());
        if (hasFocus) {
            bgShape.setStroke(3, PiaTheme.getUiTheme(presenter.view.getHostActivity()).getTextFieldBorderColor());
        }
        field.setBackground(bgShape);
    }


    @Override
    public void onResume() {
        super.onResume();

        // In SAVE_CARD mode bindViews hides the save-card row, so the switch is not recoloured.
        if ( PiaSDK.getInstance().getPiaMode() != PiaMode.SAVE_CARD) {
            updateSwitchColors(saveCardSwitch.isChecked());
        }

        cardNumberLabel.setTextColor(PiaTheme.getUiTheme(getActivity()).getLabelTextColor());
        expiryDateLabel.setTextColor(PiaTheme.getUiTheme(getActivity()).getLabelTextColor());
        cvcTextView.setTextColor(PiaTheme.getUiTheme(getActivity()).getLabelTextColor());
        saveCardText.setTextColor(PiaTheme.getUiTheme(getActivity()).getLabelTextColor());
        cardFormLayout.setBackgroundColor(PiaTheme.getUiTheme(getActivity()).getBackgroundColor());

        // style text fields
        styleField(cardNumberField);
        styleField(expiryDateField);
        styleField(cvcField);

        int btnTextColor = PiaTheme.getUiTheme(getActivity()).getButtonTextColor();
        actionButton.setTextColor(btnTextColor);
        Drawable buttonBackground = actionButton.getBackground();

        // SRC_IN keeps the button drawable's shape and fills it with the themed background colour.
        buttonBackground.setColorFilter(PiaTheme.getUiTheme(getActivity()).getButtonBackgroundColor(), PorterDuff.Mode.SRC_IN);
        actionButton.setBackground(buttonBackground);
    }

    public void updateSwitchColors(boolean isToggledOn) {
        Drawable thumb = saveCardSwitch.getThumbDrawable();
        Drawable trackDrawable;
        // The thumb always gets the thumb colour, and the track gets the on or off tint to match
        // the given state. Both are applied with MULTIPLY over the switch's own drawables.
        thumb.setColorFilter(PiaTheme.getUiTheme(getActivity()).getSwitchThumbColor(),
                PorterDuff.Mode.MULTIPLY);

        if (isToggledOn) {
            trackDrawable = saveCardSwitch.getTrackDrawable();
            trackDrawable.setColorFilter(PiaTheme.getUiTheme(getActivity()).getSwitchOnTintColor(),
                    PorterDuff.Mode.MULTIPLY);
        } else {
            trackDrawable = saveCardSwitch.getTrackDrawable();
            trackDrawable.setColorFilter(PiaTheme.getUiTheme(getActivity()).getSwitchOffTintColor(),
                    PorterDuff.Mode.MULTIPLY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pia_fragment_manual_entry, container, false);
        // Order matters: restoreCard must set creditCard before fillCard reads it, and bindViews
        // must find the fields before fillCard writes into them. The listener is told the form is
        // ready only after it has been filled.
        presenter.view.restoreCard(savedInstanceState);
        presenter.view.bindViews(view);
        presenter.view.fillCard();
        presenter.view.notifyFormReady();
        return view;
    }


    @Override
    public void showValidation(int fieldId, boolean hasFocus) {
        EditText field = getField(fieldId);
        field.setBackground(null);
        String errorMsg = null;
        // Gaining focus only clears the error; the messages below are set only when the field
        // loses focus.
        if (hasFocus) {
            field.setError(null);
        } else {
            if (fieldId == R.id.cvc_et) {
                CardType cardType = CardType.fromCardNumber(StringUtils
                        .cleanPatternFromContent(cardNumberField.getText().toString()));
                if (cardType != CardType.NOT_SUPPORTED_CREDIT_CARD){
                    // The message template takes the expected security-code length, so a type
                    // whose cvcLength() is 4 shows 4 in the message.
                    errorMsg = String.format(Locale.ENGLISH, getString(R.string.pia_validation_msg_invalid_cvc), cardType.cvcLength());
                } else {
                    errorMsg = getString(R.string.pia_validation_msg_invalid_cvc_not_supported_type);
                }
                field.setError(errorMsg);

            } else if (fieldId == R.id.expiry_date_et) {
                errorMsg = getString(R.string.pia_validation_msg_invalid_expiry_date);
                field.setError(errorMsg);

            } else if (fieldId == R.id.card_number_et) {
                String number = field.getText().toString();
                CardType type = CardType.fromCardNumber(StringUtils.cleanPatternFromContent(number));
                // Card types excluded by CardScheme get the not-supported message. The icon and
                // security-code hint are still refreshed, so they match the number that was typed.
                if (CardScheme.Companion.excludesCard(type)) {
                    showCardNumberError( R.string.pia_validation_msg_not_supported_card_number);
                    updateCvcHint(type);
                } else if (PiaSDK.getInstance().getPiaMode() == PiaMode.SAVE_CARD) {

                    // In SAVE_CARD mode a MAESTRO card gets its own message, and any other type
                    // gets the generic invalid-number message.
                    if (type == CardType.MAESTRO) {
                        showCardNumberError(R.string.pia_validation_msg_save_maestro_not_supported);
                        updateCvcHint(type);
                    } else {
                        errorMsg = getString(R.string.pia_validation_msg_invalid_card_number);
                        field.setError(errorMsg);
                    }
                } else {
                    errorMsg = getString(R.string.pia_validation_msg_invalid_card_number);
                    field.setError(errorMsg);
                }
            }
        }

        // set field style
        Drawable bg = presenter.fieldBackground(field.getHeight(), hasFocus);
        field.setBackground(bg);
    }

    @Override
    public void validateCvc() {
        // Acts only when the security-code field already shows an error. It rewrites the message
        // for the card type now typed, so the length in the message follows changes to the card
        // number.
        if (cvcField != null && cvcField.getError() != null) {
            CardType cardType = CardType.fromCardNumber(StringUtils
                    .cleanPatternFromContent(cardNumberField.getText().toString()));

            String errorMsg;
            if (cardType == CardType.NOT_SUPPORTED_CREDIT_CARD){
                errorMsg = getString(R.string.pia_validation_msg_invalid_cvc_not_supported_type);
            }else{
                errorMsg = String.format(Locale.ENGLISH, getString(R.string.pia_validation_msg_invalid_cvc), cardType.cvcLength());
            }
            cvcField.setError(errorMsg);

            // if error, forced to manually update field style
            Drawable bg = presenter.fieldBackground(cvcField.getHeight(), false);
            cvcField.setBackground(bg);
        }
    }

    @Override
    public void updateCvcHint(CardType type) {
        Drawable rightDrawable = null;

        if (type != CardType.NOT_SUPPORTED_CREDIT_CARD) {
            // The card-type icon is shown only for supported types. An unsupported type passes a
            // null right drawable, which removes any icon already shown.
            cardNumberField.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            rightDrawable = ContextCompat.getDrawable(getActivity(), type.iconResId);
       }
        cardNumberField.setCompoundDrawablesWithIntrinsicBounds(null, null, rightDrawable, null);

        // Assumes bindViews has run, since cvcWatcher is created there.
        cvcWatcher.cvcLength = type.cvcLength();
        // Set the text hint based on the card type cvc length
        if (type.cvcLength() == 3 || cardNumberField.getText().toString().isEmpty()) {
            cvcField.setHint(getString(R.string.pia_hint_cvc_length_3));
        } else {
            cvcField.setHint(getString(R.string.pia_hint_cvc_length_4));
        }
        // security code name by position of the card type in CardType
        String cvcName;
        // The label is chosen by the type's ordinal, so reordering or inserting constants in
        // CardType changes which label each type gets. Ordinals not listed fall back to the
        // combined label.
        switch (type.ordinal()) {
            case 0:
            case 3:
            case 7:
            case 9:
            case 11:
                cvcName = "CVV";
                break;
            case 1:
                cvcName = "CVC/CVV";
                break;
            case 4:
            case 6:
            case 8:
                cvcName = "CVC";
                break;
            case 5:
                cvcName = "CID";
                break;
            default:
                cvcName = "CVC/CVV/CID";
                break;
        }
        cvcLabel.setText(String.format(getString(R.string.pia_security_code), cvcName));
    }

    @Override
    public void highlightField(EditText field, boolean hasFocus) {
        if (field != null) {
            // Only adds the themed border when the field has focus. Losing focus leaves any
            // existing stroke as it is.
            GradientDrawable bgShape = (GradientDrawable) field.getBackground();
            if (hasFocus) {
                bgShape.setStroke(3, PiaTheme.getUiTheme(getActivity()).getTextFieldBorderColor());
            }
            field.setBackground(bgShape);
        }
    }

    @Override
    public void showCardNumberError(int stringId) {
        EditText field = getField(R.id.card_number_et);
        String errorMsg = getString(stringId);
        field.setError(errorMsg);

        // update background if error
        Drawable bg = presenter.fieldBackground(field.getHeight(), false);
        field.setBackground(bg);
    }

    @Override
    public void setActionButtonEnabled(boolean enable) {
        // The presenter owns both the enabled state and the look of the button.
        presenter.styleActionButton(actionButton, enable);
    }

    @Override
    public void setSaveCardEnabled(boolean enable) {
        // When disabled, the switch is forced off and both thumb and track take the off tint. The
        // tints come after setChecked(false), so they replace any colours the change listener
        // applies for that change.
        saveCardSwitch.setClickable(enable);
        if (enable) {
            updateSwitchColors(saveCardSwitch.isChecked());
        } else {
            saveCardSwitch.setChecked(false);
            Drawable trackDrawable = saveCardSwitch.getTrackDrawable();
            trackDrawable.setColorFilter(
                    PiaTheme.getUiTheme(getActivity()).getSwitchOffTintColor(),
                    PorterDuff.Mode.MULTIPLY);

            Drawable thumb = saveCardSwitch.getThumbDrawable();
            thumb.setColorFilter(PiaTheme.getUiTheme(getActivity()).getSwitchOffTintColor(),
                    PorterDuff.Mode.MULTIPLY);
        }

    }

    /* ==================================================================================== */
    /*   UTIL                                                                               */
    /* ==================================================================================== */

    public EditText getField(int fieldId) {
        // Any other id returns null, and resetField, showValidation, focusField and getFieldText
        // call methods on the result without checking it.
        EditText field = null;
        if (fieldId == R.id.cvc_et) field = cvcField;
        else if (fieldId == R.id.expiry_date_et) field = expiryDateField;
        else if (fieldId == R.id.card_number_et) field = cardNumberField;

        return field;
    }

    @Override
    public void bindViews(View view) {

        // Panning instead of resizing keeps the focused field visible above the soft keyboard.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // The same view as cvcTextView below; it starts with the combined label until
        // updateCvcHint narrows it.
        cvcLabel = view.findViewById(R.id.cvc_tv);
        cvcLabel.setText(String.format(getString(R.string.pia_security_code),
                "CVC/CVV/CID"));

        saveCardLayout = view.findViewById(R.id.save_card_check_layout);
        saveCardText = view.findViewById(R.id.save_card_text);
        cardNumberLabel = view.findViewById(R.id.card_number_label_tv);
        expiryDateLabel = view.findViewById(R.id.expiry_date_tv);
        cvcTextView = view.findViewById(R.id.cvc_tv);
        saveCardSwitch = view.findViewById(R.id.save_card_check_box);
        cardFormLayout = view.findViewById(R.id.card_form_rl);
        cardNumberField = view.findViewById(R.id.card_number_et);

        // The card-number field gets a DisabledActionModeCallback and has text selection turned
        // off.
        cardNumberField.setCustomSelectionActionModeCallback(new DisabledActionModeCallback());
        cardNumberField.setTextIsSelectable(false);
        // setAutofillHints exists only from API 26 (O), so older devices skip it.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            cardNumberField.setAutofillHints(View.AUTOFILL_HINT_CREDIT_CARD_NUMBER);
        }

        cardNumberField.addTextChangedListener(new CardNumberTextWatcher(presenter, cardNumberField));
        // The presenter is the focus listener for all three fields, and the same presenter also
        // backs their text watchers.
        cardNumberField.setOnFocusChangeListener(presenter);


        actionButton = view.findViewById(R.id.action_button);

        presenter.styleActionButton(actionButton, false);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        // Each margin falls back to 0 when it is not configured. The button is pinned to the
        // bottom of the form.
        int leftMarginAmt = PiaInterfaceConfiguration.getInstance().getActionButtonLeftMargin() != null ? PiaInterfaceConfiguration.getInstance().getActionButtonLeftMargin() : 0;
        int rightMarginAmt = PiaInterfaceConfiguration.getInstance().getActionButtonRightMargin() != null ? PiaInterfaceConfiguration.getInstance().getActionButtonRightMargin() : 0;
        int bottomMarginAmt = PiaInterfaceConfiguration.getInstance().getActionButtonBottomMargin() != null ? PiaInterfaceConfiguration.getInstance().getActionButtonBottomMargin() : 0;
        params.setMargins(leftMarginAmt, 0, rightMarginAmt, bottomMarginAmt);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        actionButton.setLayoutParams(params);

        expiryDateField = view.findViewById(R.id.expiry_date_et);

        expiryDateField.addTextChangedListener(new ExpiryDateTextWatcher(presenter));
        expiryDateField.setOnFocusChangeListener(presenter);

        cvcField = view.findViewById(R.id.cvc_et);
        cvcWatcher = new CvcTextWatcher(presenter);
        cvcField.addTextChangedListener(cvcWatcher);
        cvcField.setOnFocusChangeListener(presenter);

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling right after the callback stops repeated taps from sending more pay
                // events until something enables the button again.
                if (actionButton.isEnabled()) {
                    listener.onPayClicked();
                    actionButton.setEnabled(false);
                }
            }
        });

        // When showCvc is off, both the security-code label and the field are removed from the
        // layout.
        if (!EnvironmentConfig.showCvc) {
            view.findViewById(R.id.cvc_tv).setVisibility(View.GONE);
            view.findViewById(R.id.cvc_et).setVisibility(View.GONE);
        }

        if (PiaSDK.getInstance().getPiaMode() == PiaMode.SAVE_CARD) {
             saveCardLayout.setVisibility(View.GONE);
            actionButton.setText(this.getString(R.string.pia_save_card_btn));
        } else {
            if (PiaInterfaceConfiguration.getInstance().isDisableSaveCardOption()) {
                saveCardLayout.setVisibility(View.GONE);
            } else {
                saveCardLayout.setVisibility(View.VISIBLE);
            }

            PayButtonTextLabelOption payBtnTextOption = PiaInterfaceConfiguration.getInstance().getPayButtonText();
            // The configuration picks either the pay template or the reserve template, and both
            // are filled with the amount and currency from the listener's payment request.
            String payLabel = this.getString((payBtnTextOption == PayButtonTextLabelOption.PAY) ?
                    R.string.pia_pay_btn_amount_and_currency : R.string.pia_reserve_btn_amount_and_currency);
            actionButton.setText(String.format(payLabel, listener.getPaymentRequest().getAmount(),
                    listener.getPaymentRequest().getCurrency()));
            // The listener is set before the default is applied, so if the default changes the
            // switch's state, the colours follow at once.
            saveCardSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    updateSwitchColors(isChecked);
                }
            });
            saveCardSwitch.setChecked(PiaInterfaceConfiguration.getInstance().isSaveCardSwitchDefault());
        }

        if (PiaInterfaceConfiguration.getInstance().getSpannableSaveCardText() != null) {
            saveCardText.setText(PiaInterfaceConfiguration.getInstance().getSpannableSaveCardText());
        }
        // The card-number field starts with the themed border, as if it held focus.
        highlightField(cardNumberField, true);

    }

    /**
     * Restores the detected card from the saved state or, if there is none, from the fragment arguments.
     */
    @Override
    public void restoreCard(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            savedInstanceState = getArguments();
        }

        if (savedInstanceState != null) {
            // When the bundle has no card under the key, creditCard becomes null and fillCard does
            // nothing.
            creditCard = savedInstanceState.getParcelable(BUNDLE_DETECTED_CREDIT_CARD);
        }
    }

    @Override
    public void fillCard() {
        // Without a restored card the fields keep their layout defaults.
        if (creditCard != null) {
            if (!creditCard.getFormattedCardNumber().isEmpty()) {
                String firstChars = StringUtils.safeSubString(creditCard.getFormattedCardNumber(),
                        0, 3);
                int length = creditCard.getFormattedCardNumber().length();
                String rest = StringUtils.safeSubString(creditCard.getFormattedCardNumber(),
                        3, length);

                // The number goes in as two edits, the first three characters and then the rest,
                // so the card-number watcher sees two separate changes.
                cardNumberField.setText(firstChars);
                cardNumberField.append(rest);
            } else {
                cardNumberField.setText("");
            }

            // Both values print as exactly two digits: month 7 and year 2027 give "07/27".
            if (creditCard.expiryMonth != 0 &&
                    creditCard.expiryYear != 0 &&
                    String.format("%02d", creditCard.expiryMonth).matches("^[0-9]{2}$") &&
                    String.format("%02d", creditCard.expiryYear % 100).matches("^[0-9]{2}$")) {
                expiryDateField.setText(
                        String.format("%02d/%02d", creditCard.expiryMonth, creditCard.expiryYear % 100));
            } else {
                // A missing month or year leaves the field empty and shows the expiry hint
                // instead.
                expiryDateField.setHint(getString(R.string.pia_hint_expiry_date));
            }

            // The security code is never prefilled, even when the other fields are.
            cvcField.setText("");

        }
    }

    @Override
    public void launchCardScanner() {
        // Starts the scan from the host activity.
        CardScanner.startScan(getActivity());
   }

    @Override
    public FragmentActivity getHostActivity() {
        return getActivity();
    }

    @Override
    public void notifyFormReady() {
        // Skipped when the host activity does not implement PaymentFormListener.
        if (listener != null) {
            listener.onFormReady(true);
        }
    }

    @Override
    public void focusField(int fieldId) {
        EditText field = getField(fieldId);
        // Assumes a known field id, since getField returns null for any other id.
        field.requestFocus();
    }

    @Override
    public String getFieldText(int fieldId) {
        EditText field = getField(fieldId);
        // Returns the raw text, including any formatting the text watchers insert.
        return field.getText().toString();
    }
}
