/*
 * Maps each card scheme the SDK accepts to its card types, and checks whether any scheme holds a
 * given type.
 */
package eu.quamera.pia.card

import cards.CardType

/**
 * The card schemes the SDK takes payments with, each with the card types that belong to it. A
 * card type that no scheme holds is refused.
 */
enum class CardScheme(vararg val cardTypes: CardType) {
    VISA(CardType.VISA, CardType.VISA_ELECTRON),
    MASTERCARD(CardType.MASTERCARD),
    MAESTRO(CardType.MAESTRO),
    AMERICAN_EXPRESS(CardType.AMERICAN_EXPRESS),
    DINERS_CLUB(CardType.DINERS_CLUB),
    JCB(CardType.JCB),
    DANKORT(CardType.DANKORT),
    FORBRUGSFORENINGEN(CardType.FORBRUGSFORENINGEN),
    DISCOVER(CardType.DISCOVER),
    UNIONPAY(CardType.UNIONPAY),
    MIR(CardType.MIR);

    companion object {
        /**
         * This is true only when no scheme lists the type; e.g. VISA_ELECTRON is held by VISA, so
         * it is not excluded.
         */
        fun excludesCard(type: CardType): Boolean = values().none { type in it.cardTypes }
    }
}
