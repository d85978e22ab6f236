/*
 * Each constant lists its IIN prefixes as strings; fromCardNumber walks MATCH_ORDER and returns
 * the first type whose range covers the number's leading digits.
 */
package cards;

import eu.quamera.pia.R;

/**
 * The card types the card form tells apart by the number's leading digits (IIN ranges), each with
 * its security code length, the longest number it has and its icon. ManualEntryFragment names the
 * security code by the position of the constant: keep the order.
 */
public enum CardType {
    VISA(3, 16, R.drawable.pia_card_visa, "4"),
    DANKORT(3, 16, R.drawable.pia_card_dankort, "5019"),
    FORBRUGSFORENINGEN(3, 16, R.drawable.pia_card_forbrugsforeningen, "600722"),
    DINERS_CLUB(3, 14, R.drawable.pia_card_diners_club, "300-305", "36", "38", "39"),
    MASTERCARD(3, 16, R.drawable.pia_card_mastercard, "51-55", "2221-2720"),
    AMERICAN_EXPRESS(4, 15, R.drawable.pia_card_american_express, "34", "37"),
    MAESTRO(3, 19, R.drawable.pia_card_maestro, "50", "56-58", "6"),
    JCB(3, 16, R.drawable.pia_card_jcb, "3528-3589"),
    UNIONPAY(3, 19, R.drawable.pia_card_unionpay, "62"),
    DISCOVER(3, 16, R.drawable.pia_card_discover, "6011", "644-649", "65"),
    MIR(3, 16, R.drawable.pia_card_mir, "2200-2204"),
    VISA_ELECTRON(3, 16, R.drawable.pia_card_visa_electron, "4026", "417500", "4508", "4844", "4913", "4917"),
    NOT_SUPPORTED_CREDIT_CARD(3, 19, 0);

    /** Types with longer (more specific) ranges are matched first. */
    private static final CardType[] MATCH_ORDER = {VISA_ELECTRON, DANKORT, FORBRUGSFORENINGEN, DISCOVER,
            UNIONPAY, MIR, DINERS_CLUB, JCB, MASTERCARD, AMERICAN_EXPRESS, MAESTRO, VISA};

    private final int cvcLength;
    public final int maxLength;
    public final int iconResId;
    private final String[] ranges;

    CardType(int cvcLength, int maxLength, int iconResId, String... ranges) {
        this.cvcLength = cvcLength;
        this.maxLength = maxLength;
        this.iconResId = iconResId;
        this.ranges = ranges;
    }

    public int cvcLength() {
        return cvcLength;
    }

    /** The type of a number given as digits; NOT_SUPPORTED_CREDIT_CARD where no range holds it. */
    public static CardType fromCardNumber(String number) {
        // Since ranges are prefixes, a partial number can already have a type: "4" alone is VISA.
        for (CardType type : MATCH_ORDER) {
            for (String range : type.ranges) {
                if (inRange(number, range)) return type;
            }
        }
        return NOT_SUPPORTED_CREDIT_CARD;
    }

    /** range is a prefix ("4") or prefixes of one length ("51-55"). */
    private static boolean inRange(String number, String range) {
        // The lower bound fixes how many leading digits are compared, and a single prefix is both
        // bounds; "51-55" compares two digits, so "5312..." gives 53 and matches MASTERCARD.
        String[] bounds = range.split("-");
        int length = bounds[0].length();
        // A number shorter than the prefix, or with a non-digit there, matches nothing, so "5"
        // alone stays unsupported.
        if (number.length() < length || !number.substring(0, length).matches("\\d+")) return false;
        int prefix = Integer.parseInt(number.substring(0, length));
        return prefix >= Integer.parseInt(bounds[0]) && prefix <= Integer.parseInt(bounds[bounds.length - 1]);
    }
}
