/*
 * Keeps one card-screen configuration for the whole process, created when the class loads and
 * changed in place through its setters. Every getInstance caller shares this object, so a setting
 * lasts until it is set again. The fields are plain, with no synchronisation, and start as false,
 * null or PAY.
 */
package eu.quamera.pia;

import android.graphics.Typeface;

import eu.quamera.pia.utils.validator.PayButtonTextLabelOption;

/**
 * What the app sets for the SDK's card screen: fonts, the card scanner and save-card options and
 * the layout of the fields and the action button. Null values keep the SDK's defaults.
 */
public class PiaInterfaceConfiguration {
    /**
     * The instance is created eagerly with the class, so getInstance never builds a second one.
     */
    private static final PiaInterfaceConfiguration instance = new PiaInterfaceConfiguration();

    /**
     * All three booleans stay false until their setters change them.
     */
    private boolean disableCardIO;
    private boolean disableSaveCardOption;
    private boolean saveCardSwitchDefault;
    private Typeface labelFont;
    private Typeface fieldFont;
    private Typeface buttonFont;
    private Typeface cardIOButtonTextFont;
    private Typeface cardIOTextFont;
    /**
     * These are boxed Integers, so null can mean unset, where an int would read as 0.
     */
    private Integer fieldRoundCorner;
    private Integer actionButtonLeftMargin;
    private Integer actionButtonRightMargin;
    private Integer actionButtonBottomMargin;
    /**
     * PAY stays the button text until it is changed.
     */
    private PayButtonTextLabelOption payButtonText = PayButtonTextLabelOption.PAY;
    private CharSequence spannableSaveCardText;

    public static PiaInterfaceConfiguration getInstance() {
        return instance;
    }

    public boolean getDisableCardIO() { return disableCardIO; }
    public void setDisableCardIO(boolean disable) { disableCardIO = disable; }
    /**
     * isDisableSaveCardOption and getDisableSaveCardOption read the same field.
     */
    public boolean isDisableSaveCardOption() { return disableSaveCardOption; }
    public boolean getDisableSaveCardOption() { return disableSaveCardOption; }
    public void setDisableSaveCardOption(boolean disable) { disableSaveCardOption = disable; }
    public boolean isSaveCardSwitchDefault() { return saveCardSwitchDefault; }
    public void setSaveCardSwitchDefault(boolean on) { saveCardSwitchDefault = on; }
    public Typeface getLabelFont() { return labelFont; }
    public void setLabelFont(Typeface font) { labelFont = font; }
    public Typeface getFieldFont() { return fieldFont; }
    public void setFieldFont(Typeface font) { fieldFont = font; }
    public Typeface getButtonFont() { return buttonFont; }
    public void setButtonFont(Typeface font) { buttonFont = font; }
    public Typeface getCardIOButtonTextFont() { return cardIOButtonTextFont; }
    public void setCardIOButtonTextFont(Typeface font) { cardIOButtonTextFont = font; }
    public Typeface getCardIOTextFont() { return cardIOTextFont; }
    public void setCardIOTextFont(Typeface font) { cardIOTextFont = font; }
    public Integer getFieldRoundCorner() { return fieldRoundCorner; }
    public Integer getActionButtonLeftMargin() { return actionButtonLeftMargin; }
    public Integer getActionButtonRightMargin() { return actionButtonRightMargin; }
    public Integer getActionButtonBottomMargin() { return actionButtonBottomMargin; }
    public PayButtonTextLabelOption getPayButtonText() { return payButtonText; }
    public CharSequence getSpannableSaveCardText() { return spannableSaveCardText; }
}
