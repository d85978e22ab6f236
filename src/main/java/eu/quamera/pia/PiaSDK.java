/*
 * Process-wide SDK state: a singleton holding the current PiaMode, plus static themes keyed by UI
 * mode and the activity that is running a transaction.
 */
package eu.quamera.pia;

import android.app.Activity;
import android.content.Context;
import android.util.SparseArray;

import core.PiaMode;
import eu.quamera.pia.ui.themes.PiaTheme;

/**
 * The SDK's entry point: the themes registered per UI night mode, the mode of the running
 * transaction and the SDK screen that runs it.
 */
public class PiaSDK {
    private static final PiaSDK instance = new PiaSDK();
    /**
     * Keys must match exactly, so themeForUIMode returns null for any uiMode value never set.
     */
    private static final SparseArray<PiaTheme> themes = new SparseArray<>();
    private static Activity currentRunningActivity;

    /**
     * The mode stays PAYMENT until setPiaMode changes it.
     */
    private PiaMode piaMode = PiaMode.PAYMENT;

    public static PiaSDK getInstance() {
        return instance;
    }

    public PiaMode getPiaMode() {
        return piaMode;
    }

    public void setPiaMode(PiaMode piaMode) {
        this.piaMode = piaMode;
    }

    /** A new theme with the SDK's standard colours for uiMode, for the app to customise. */
    public static PiaTheme netsStandardThemeForUIMode(int uiMode, Context context) {
        // The context is not used, and the result is not stored until it is passed to
        // setThemeForUIMode.
        return PiaTheme.standard(uiMode);
    }

    public static void setThemeForUIMode(PiaTheme theme, int uiMode) {
        themes.put(uiMode, theme);
    }

    public static PiaTheme themeForUIMode(int uiMode) {
        return themes.get(uiMode);
    }

    public static void setCurrentRunningActivity(Activity activity) {
        currentRunningActivity = activity;
    }

    /**
     * This stays true from setCurrentRunningActivity(activity) until that method is called with
     * null.
     */
    public static boolean isTransactionInProgress() {
        return currentRunningActivity != null;
    }
}
