package eu.quamera.pia.wallets

import eu.quamera.pia.card.CardScheme

/**
 * Sealed, so Card and CustomCardImage are the only cases and a when over them is exhaustive.
 */
sealed class CardDisplay(open val card: CardScheme) {


    companion object {
        /**
         * JvmStatic lets Java callers write CardDisplay.card(...) without going through Companion.
         */
        @JvmStatic
        fun card(card: CardScheme): CardDisplay = Card(card)
        @JvmStatic
        fun customCardImage(
            resourceID: Int,
            card: CardScheme
        ): CardDisplay = CustomCardImage(resourceID, card)
    }

    /**
     * Shows the image of the given card scheme.
     */
    data class Card(override val card: CardScheme) : CardDisplay(card)

    /**
     * Shows a custom image given by its resource ID.
     *
     *  @param resourceID the ID of the image resource that should be displayed in the card.
     *
     *  @param card the type of card.
     */
    data class CustomCardImage(val resourceID: Int, override val card: CardScheme) : CardDisplay(card)
}
