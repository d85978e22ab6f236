/*
 * PayPal payment failures are a closed set of PaymentErrorType cases, each carrying one value that
 * writeToParcel stores and a matching Creator restores. The Creator instances are published
 * through @JvmField CREATOR fields so Android can rebuild the right subclass from a Parcel. The
 * webview and terminal cases hold non-null errors and assert that on read, while
 * RegistrationResponse carries a nullable Parcelable.
 */
package eu.quamera.pia

import android.os.Parcel
import android.os.Parcelable

sealed class PayPalError() : PaymentErrorType() {
    data class Webview(private val webviewError: WebviewError) : PayPalError() {
        class WebviewCreator : Parcelable.Creator<Webview> {
            override fun createFromParcel(parcel: Parcel): Webview =
                Webview(parcel.readParcelable<WebviewError>(Webview::class.java.classLoader)!!)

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

    /**
     * Equality and hashing of this data class include the private underlyingError, so two
     * instances are equal only when their wrapped errors are equal; null is allowed and survives
     * parcelling.
     */
    data class RegistrationResponse(private val underlyingError: Parcelable?) : PayPalError() {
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

    data class TerminalRequest(private val terminalRequestError: TerminalRequestError) : PayPalError() {
        class TerminalRequestCreator : Parcelable.Creator<TerminalRequest> {
            override fun createFromParcel(parcel: Parcel): TerminalRequest =
                TerminalRequest(parcel.readParcelable<TerminalRequestError>(TerminalRequest::class.java.classLoader)!!)

            override fun newArray(size: Int): Array<TerminalRequest?> = arrayOfNulls(size)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<TerminalRequest> = TerminalRequestCreator()
        }

        /**
         * Zero declares that no file descriptors are written by this case.
         */
        override fun describeContents() = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
            writeParcelable(terminalRequestError, flags)
        }
    }
}
