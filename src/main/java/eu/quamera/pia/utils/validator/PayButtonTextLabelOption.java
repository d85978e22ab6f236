/*
 * Picks which of the two labels the pay button shows.
 */
package eu.quamera.pia.utils.validator;

/** The pay button's label: "Pay" or "Reserve" with the amount and currency. */
public enum PayButtonTextLabelOption {
    PAY,
    RESERVE
}
