/*
 * Carries one success flag through a Parcel.
 */
package eu.quamera.pia.data.model;

import android.os.Parcel;
import android.os.Parcelable;

/** The simple flow's result: whether the payment went through. */
public class PiaResult implements Parcelable {

    public final boolean success;

    public PiaResult(boolean success) {
        this.success = success;
    }

    public static final Creator<PiaResult> CREATOR = new Creator<PiaResult>() {
        @Override
        public PiaResult createFromParcel(Parcel in) {
            return new PiaResult(in.readInt() != 0);
        }

        @Override
        public PiaResult[] newArray(int size) {
            return new PiaResult[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flag goes as an int, 1 or 0, and createFromParcel treats any non-zero value as true,
        // so both sides must stay on writeInt and readInt.
        dest.writeInt(success ? 1 : 0);
    }
}
