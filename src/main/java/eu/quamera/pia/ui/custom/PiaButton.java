/*
 * A button that applies PiaInterfaceConfiguration's button font once, when a layout inflates it
 * through this constructor; with no font set it keeps its styled typeface, and later changes reach
 * only new buttons.
 */
package eu.quamera.pia.ui.custom;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import eu.quamera.pia.PiaInterfaceConfiguration;

/** The SDK's button: in the button font that the app configured, if any. */
public class PiaButton extends AppCompatButton {

    public PiaButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (PiaInterfaceConfiguration.getInstance().getButtonFont() != null) {
            setTypeface(PiaInterfaceConfiguration.getInstance().getButtonFont());
        }
    }
}
