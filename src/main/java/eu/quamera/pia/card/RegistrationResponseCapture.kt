/*
 * Carries one nullable transaction id across a Parcel: writeToParcel writes it as a single string
 * and the creator reads it back with readString, so both sides must change together.
 */
package eu.quamera.pia.card

import android.os.Parcel
import android.os.Parcelable

/**
 * What the app registered for the payment and hands to the SDK's screen (under
 * ParcelableResultContract's key): the transaction the screen's result refers to.
 */
data class RegistrationResponseCapture(val capturedTransactionID: String?) : Parcelable {
    class RegistrationResponseCaptureCreator : Parcelable.Creator<RegistrationResponseCapture> {
        override fun createFromParcel(parcel: Parcel): RegistrationResponseCapture =
            RegistrationResponseCapture(parcel.readString())

        override fun newArray(size: Int): Array<RegistrationResponseCapture?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RegistrationResponseCapture> = RegistrationResponseCaptureCreator()
    }

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeString(capturedTransactionID)
    }
}
