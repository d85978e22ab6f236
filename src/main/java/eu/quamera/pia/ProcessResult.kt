/*
 * Holds the final outcome of a payment process as a Parcelable: success, cancellation with a
 * reason, or failure with a PaymentErrorType. Each case can be built directly or from an optional
 * RegistrationResponseCapture, whose captured transaction ID is used when present. writeToParcel
 * and the Creator handle fields in the same order, so the two must change together.
 */
package eu.quamera.pia

import android.os.Parcel
import android.os.Parcelable

import eu.quamera.pia.card.RegistrationResponseCapture

sealed class ProcessResult : Parcelable {
    data class Success(val transactionID: String) : ProcessResult() {
        /**
         * A null capture or a null captured ID yields an empty transactionID; for example, a
         * capture with ID "T1" gives Success("T1").
         */
        constructor(capture: RegistrationResponseCapture?) : this(capture?.capturedTransactionID ?: "")

        class SuccessCreator : Parcelable.Creator<Success> {
            override fun createFromParcel(parcel: Parcel): Success =
                Success(parcel.readString()!!)

            override fun newArray(size: Int): Array<Success?> = arrayOfNulls(size)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Success> = SuccessCreator()
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
            writeString(transactionID)
        }
    }

    data class Cancellation(val transactionID: String?, private val reason: String) : ProcessResult() {
        constructor(capture: RegistrationResponseCapture?, reason: String) : this(capture?.capturedTransactionID ?: "", reason)

        class CancellationCreator : Parcelable.Creator<Cancellation> {
            override fun createFromParcel(parcel: Parcel): Cancellation =
                Cancellation(parcel.readString(), parcel.readString()!!)

            override fun newArray(size: Int): Array<Cancellation?> = arrayOfNulls(size)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Cancellation> = CancellationCreator()
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
            writeString(transactionID)
            writeString(reason)
        }
    }

    data class Failure(val transactionID: String?, private val processError: PaymentErrorType) : ProcessResult() {
        constructor(capture: RegistrationResponseCapture?, processError: PaymentErrorType) : this(capture?.capturedTransactionID ?: "", processError)

        class FailureCreator : Parcelable.Creator<Failure> {
            override fun createFromParcel(parcel: Parcel): Failure =
                Failure(parcel.readString(), parcel.readParcelable<PaymentErrorType>(Failure::class.java.classLoader)!!)

            override fun newArray(size: Int): Array<Failure?> = arrayOfNulls(size)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Failure> = FailureCreator()
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
            writeString(transactionID)
            writeParcelable(processError, flags)
        }
    }
}
