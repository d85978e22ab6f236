/*
 * Holds a scanned card's number and expiry, and sends them through a Parcel as a string and two
 * ints; CREATOR reads them back in that same order.
 */
package eu.quamera.pia.cardio;

import android.os.Parcel;
import android.os.Parcelable;

/** A card the card scanner read: its number and expiry (0 where it read none). */
public class CreditCard implements Parcelable {

    public String cardNumber;
    public int expiryMonth;
    public int expiryYear;

    public CreditCard(String cardNumber, int expiryMonth, int expiryYear) {
        this.cardNumber = cardNumber;
        this.expiryMonth = expiryMonth;
        this.expiryYear = expiryYear;
    }

    /** The number in groups of four digits, "" for none. */
    public String getFormattedCardNumber() {
        if (cardNumber == null) return "";
        // Every non-digit is dropped first, so "4111-1111 1111 1111" becomes "4111111111111111"
        // and then "4111 1111 1111 1111"; a 15-digit number ends in a group of three.
        String digits = cardNumber.replaceAll("\\D", "");
        StringBuilder formatted = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            if (i > 0 && i % 4 == 0) formatted.append(' ');
            formatted.append(digits.charAt(i));
        }
        return formatted.toString();
    }

    public static final Creator<CreditCard> CREATOR = new Creator<CreditCard>() {
        @Override
        public CreditCard createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so these reads match writeToParcel: the
            // number, then the month, then the year.
            return new CreditCard(in.readString(), in.readInt(), in.readInt());
        }

        @Override
        public CreditCard[] newArray(int size) {
            return new CreditCard[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cardNumber);
        dest.writeInt(expiryMonth);
        dest.writeInt(expiryYear);
    }
}
