/*
 * Card payment failures are modelled as a closed set of PaymentErrorType cases, each wrapping one
 * detail value that it can send through an Android Parcel. Every case writes its single field in
 * writeToParcel, and its nested Creator reads that field back. Each Creator is exposed as a static
 * CREATOR field so the platform can rebuild the exact subclass. Cases holding a non-null
 * WebviewError or TerminalRequestError assert non-null on read, while the HTML and registration
 * cases carry nullable values through unchanged.
 */
package eu.quamera.pia

import android.os.Parcel
import android.os.Parcelable

sealed class CardProcessError() : PaymentErrorType() {
    /**
     * A null html is written as a null string and read back as null, so the round trip keeps it.
     */
    data class Missing3DSHtml(private val html: String?) : CardProcessError() {
        class Missing3DSHtmlCreator : Parcelable.Creator<Missing3DSHtml> {
            override fun createFromParcel(parcel: Parcel): Missing3DSHtml =
                Missing3DSHtml(parcel.readString())

            override fun newArray(size: Int): Array<Missing3DSHtml?> = arrayOfNulls(size)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Missing3DSHtml> = Missing3DSHtmlCreator()
        }

        override fun describeContents() = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
            writeString(html)
        }
    }

    /**
     * underlyingError may be any Parcelable or null; it is read with this class's loader, which
     * the Parcel uses to resolve the stored object's class and its CREATOR.
     */
    data class RegistrationResponse(private val underlyingError: Parcelable?) : CardProcessError() {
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

    data class ThreeDSWebview(private val webviewError: WebviewError) : CardProcessError() {
        class ThreeDSWebviewCreator : Parcelable.Creator<ThreeDSWebview> {
            override fun createFromParcel(parcel: Parcel): ThreeDSWebview =
                ThreeDSWebview(parcel.readParcelable<WebviewError>(ThreeDSWebview::class.java.classLoader)!!)

            override fun newArray(size: Int): Array<ThreeDSWebview?> = arrayOfNulls(size)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<ThreeDSWebview> = ThreeDSWebviewCreator()
        }

        override fun describeContents() = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
            writeParcelable(webviewError, flags)
        }
    }

    data class TerminalRequest(private val terminalRequestError: TerminalRequestError) : CardProcessError() {
        class TerminalRequestCreator : Parcelable.Creator<TerminalRequest> {
            override fun createFromParcel(parcel: Parcel): TerminalRequest =
                TerminalRequest(parcel.readParcelable<TerminalRequestError>(TerminalRequest::class.java.classLoader)!!)

            override fun newArray(size: Int): Array<TerminalRequest?> = arrayOfNulls(size)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<TerminalRequest> = TerminalRequestCreator()
        }

        override fun describeContents() = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
            writeParcelable(terminalRequestError, flags)
        }
    }
}
