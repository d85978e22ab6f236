/*
 * Holds one colour int per themed element: standard builds a default set, and getUiTheme picks the
 * theme for a context by trying PiaSDK's theme for the context's night mode, then the one for
 * UI_MODE_NIGHT_UNDEFINED, then standard. A theme made with new PiaTheme() has every colour 0,
 * which is fully transparent, until something sets it.
 */
package eu.quamera.pia.ui.themes;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;

import eu.quamera.pia.PiaSDK;

/**
 * The colours of the SDK's screens. One theme is registered per UI night mode with
 * PiaSDK.setThemeForUIMode; a screen reads the one for its own mode, or the one registered for
 * UI_MODE_NIGHT_UNDEFINED, or the standard theme.
 */
public class PiaTheme {
    private int labelTextColor;
    private int textFieldTextColor;
    private int textFieldBackgroundColor;
    private int textFieldBorderColor;
    private int textFieldHintColor;
    private int textFieldErrorColor;
    private int textFieldSuccessColor;
    private int backgroundColor;
    private int buttonTextColor;
    private int buttonBackgroundColor;
    private int switchThumbColor;
    private int switchOnTintColor;
    private int switchOffTintColor;
    private int toolbarColor;
    private int toolbarTitleColor;
    private int toolbarItemsColor;
    private int cardIOTextColor;
    private int cardIOBackgroundColor;

    /** The standard light colours, or dark ones for UI_MODE_NIGHT_YES. */
    public static PiaTheme standard(int uiMode) {
        // Only UI_MODE_NIGHT_YES gives the dark set; UI_MODE_NIGHT_NO, UI_MODE_NIGHT_UNDEFINED and
        // any other value give the light one.
        boolean dark = uiMode == Configuration.UI_MODE_NIGHT_YES;
        PiaTheme theme = new PiaTheme();
        // Text and background swap between the modes: dark gives white text on black, light gives
        // black text on white, and every other colour below is the same in both.
        int text = dark ? Color.WHITE : Color.BLACK;
        int background = dark ? Color.BLACK : Color.WHITE;
        theme.labelTextColor = text;
        theme.textFieldTextColor = text;
        theme.textFieldBackgroundColor = background;
        theme.textFieldBorderColor = Color.GRAY;
        theme.textFieldHintColor = Color.GRAY;
        theme.textFieldErrorColor = Color.RED;
        theme.textFieldSuccessColor = Color.rgb(0, 128, 0);
        theme.backgroundColor = background;
        theme.buttonTextColor = Color.WHITE;
        // The same rgb value is used for the button background, the switch's on tint and the
        // toolbar, so those three always match.
        theme.buttonBackgroundColor = Color.rgb(0, 80, 160);
        theme.switchThumbColor = Color.WHITE;
        theme.switchOnTintColor = Color.rgb(0, 80, 160);
        theme.switchOffTintColor = Color.GRAY;
        theme.toolbarColor = Color.rgb(0, 80, 160);
        theme.toolbarTitleColor = Color.WHITE;
        theme.toolbarItemsColor = Color.WHITE;
        // The card scanner's colours stay white on black in both modes.
        theme.cardIOTextColor = Color.WHITE;
        theme.cardIOBackgroundColor = Color.BLACK;
        return theme;
    }

    public static PiaTheme getUiTheme(Context context) {
        // Masking keeps only the night bits of uiMode and drops its type bits, so the value can be
        // compared with the UI_MODE_NIGHT_ constants; a phone in dark mode gives
        // UI_MODE_NIGHT_YES.
        int uiMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        PiaTheme theme = PiaSDK.themeForUIMode(uiMode);
        // When no theme comes back for the exact mode, the one registered for
        // UI_MODE_NIGHT_UNDEFINED serves every mode; for example, a single app theme set for
        // undefined also covers dark mode.
        if (theme == null) {
            theme = PiaSDK.themeForUIMode(Configuration.UI_MODE_NIGHT_UNDEFINED);
        }
        // Only when neither lookup returns a theme is a fresh standard set built, once per call
        // and for the actual mode, so dark devices still get the dark defaults.
        return theme != null ? theme : standard(uiMode);
    }

    /**
     * The getters and setters are plain field access with no checks, so any int, including one
     * with zero alpha, is stored as given.
     */
    public int getLabelTextColor() { return labelTextColor; }
    public void setLabelTextColor(int color) { labelTextColor = color; }
    public int getTextFieldTextColor() { return textFieldTextColor; }
    public void setTextFieldTextColor(int color) { textFieldTextColor = color; }
    public int getTextFieldBackgroundColor() { return textFieldBackgroundColor; }
    public void setTextFieldBackgroundColor(int color) { textFieldBackgroundColor = color; }
    public int getTextFieldBorderColor() { return textFieldBorderColor; }
    public int getTextFieldHintColor() { return textFieldHintColor; }
    public int getTextFieldErrorColor() { return textFieldErrorColor; }
    public void setTextFieldErrorColor(int color) { textFieldErrorColor = color; }
    public int getTextFieldSuccessColor() { return textFieldSuccessColor; }
    public void setTextFieldSuccessColor(int color) { textFieldSuccessColor = color; }
    public int getBackgroundColor() { return backgroundColor; }
    public int getButtonTextColor() { return buttonTextColor; }
    public void setButtonTextColor(int color) { buttonTextColor = color; }
    public int getButtonBackgroundColor() { return buttonBackgroundColor; }
    public int getSwitchThumbColor() { return switchThumbColor; }
    public void setSwitchThumbColor(int color) { switchThumbColor = color; }
    public int getSwitchOnTintColor() { return switchOnTintColor; }
    public void setSwitchOnTintColor(int color) { switchOnTintColor = color; }
    public int getSwitchOffTintColor() { return switchOffTintColor; }
    public void setSwitchOffTintColor(int color) { switchOffTintColor = color; }
    public int getToolbarColor() { return toolbarColor; }
    public void setToolbarColor(int color) { toolbarColor = color; }
    public int getToolbarTitleColor() { return toolbarTitleColor; }
    public void setToolbarTitleColor(int color) { toolbarTitleColor = color; }
    public int getToolbarItemsColor() { return toolbarItemsColor; }
    public void setToolbarItemsColor(int color) { toolbarItemsColor = color; }
    public int getCardIOTextColor() { return cardIOTextColor; }
    public void setCardIOTextColor(int color) { cardIOTextColor = color; }
    public int getCardIOBackgroundColor() { return cardIOBackgroundColor; }
    public void setCardIOBackgroundColor(int color) { cardIOBackgroundColor = color; }
}
