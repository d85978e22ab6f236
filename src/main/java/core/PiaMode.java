/*
 * Chooses what a card screen run does; PiaSDK keeps the current value.
 */
package core;

/** What the card screen does: pay with the card, or only save it. */
public enum PiaMode {
    PAYMENT,
    SAVE_CARD
}
