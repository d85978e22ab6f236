/*
 * Paytrail payment failures are two PaymentErrorType cases: one with an optional Parcelable
 * registration error and one with a required WebviewError. Each case writes its single field to a
 * Parcel, and its Creator, exposed as a static CREATOR, reads the field back with the case's own
 * class loader.
 */
package eu.quamera.pia

import android.os.Parcel
import android.os.Parcelable

sealed class PaytrailError() : PaymentErrorType() {
    data class RegistrationResponse(private val underlyingError: Parcelable?) : PaytrailError() {
        class RegistrationResponseCreator : Parcelable.Creator<RegistrationResponse> {
            override fun createFromParcel(parcel: Parcel): RegistrationResponse =
                RegistrationResponse(parcel.readParcelable(RegistrationResponse::class.java.classLoader))

            override fun newArray(size: Int): Array<RegistrationResponse?> = arrayOfNulls(size)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<RegistrationResponse> = RegistrationResponseCreator()
        }

        override fun describeContents() = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
            writeParcelable(underlyingError, flags)
        }
    }

    data class Webview(private val webviewError: WebviewError) : PaytrailError() {
        class WebviewCreator : Parcelable.Creator<Webview> {
            /**
             * The !! fails with a NullPointerException only if the parcel holds null at this
             * position, which writeToParcel never writes for this case.
             */
            override fun createFromParcel(parcel: Parcel): Webview =
                Webview(parcel.readParcelable<WebviewError>(Webview::class.java.classLoader)!!)

            /**
             * Parcel uses newArray when reading arrays of this type, and every slot starts as
             * null.
             */
            override fun newArray(size: Int): Array<Webview?> = arrayOfNulls(size)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Webview> = WebviewCreator()
        }

        override fun describeContents() = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
            writeParcelable(webviewError, flags)
        }
    }
}
