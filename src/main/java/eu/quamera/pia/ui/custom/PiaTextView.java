/*
 * A label that applies PiaInterfaceConfiguration's label font once, when a layout inflates it
 * through this constructor; with no font set it keeps its styled typeface, and later changes reach
 * only new labels.
 */
package eu.quamera.pia.ui.custom;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import eu.quamera.pia.PiaInterfaceConfiguration;

/** The SDK's label: in the label font that the app configured, if any. */
public class PiaTextView extends AppCompatTextView {

    public PiaTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (PiaInterfaceConfiguration.getInstance().getLabelFont() != null) {
            setTypeface(PiaInterfaceConfiguration.getInstance().getLabelFont());
        }
    }
}
