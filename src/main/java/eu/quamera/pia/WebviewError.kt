/*
 * Describes the ways the webview step can end without a usable result, as a closed set of cases
 * that can be carried in an Android Parcel. Each case holds one or two URL strings and writes them
 * in writeToParcel. Its CREATOR reads them back in the same order, asserting that each string is
 * non-null. Since the class is sealed, a when over WebviewError can handle every case without an
 * else branch.
 */
package eu.quamera.pia

import android.os.Parcel
import android.os.Parcelable

sealed class WebviewError : Parcelable {

    /**
     * Only the URL the webview was redirected to is kept, and it is written to the parcel as a
     * single string.
     */
    data class RedirectURLWithUnrecognizedResponseCode(val webviewRedirectURL: String): WebviewError() {

        override fun writeToParcel(parcel: Parcel, flag: Int) {
            parcel.writeString(webviewRedirectURL)
        }

        override fun describeContents(): Int = 0

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<RedirectURLWithUnrecognizedResponseCode> = object : Parcelable.Creator
                                                                                                <RedirectURLWithUnrecognizedResponseCode> {
                override fun createFromParcel(parcel: Parcel) = RedirectURLWithUnrecognizedResponseCode(
                        webviewRedirectURL = parcel.readString()!!
                )

                override fun newArray(size: Int) = arrayOfNulls<RedirectURLWithUnrecognizedResponseCode>(size)
            }
        }
    }

    /**
     * The webview URL is written first and the cancellation URL second. Because createFromParcel
     * reads them in the same order, swapping either side would swap the two fields.
     */
    data class RedirectWithCancellation(val webviewRedirectURL: String, val cancellationRedirectURL: String): WebviewError() {
        override fun writeToParcel(parcel: Parcel, flag: Int) {
            parcel.writeString(webviewRedirectURL)
            parcel.writeString(cancellationRedirectURL)
        }

        override fun describeContents(): Int = 0

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<RedirectWithCancellation> = object : Parcelable.Creator<RedirectWithCancellation> {
                // If either string was written as null, its non-null assertion throws instead of
                // building the object.
                override fun createFromParcel(parcel: Parcel): RedirectWithCancellation = RedirectWithCancellation(
                        webviewRedirectURL = parcel.readString()!!,
                        cancellationRedirectURL = parcel.readString()!!
                )

                override fun newArray(size: Int): Array<RedirectWithCancellation?> = arrayOfNulls<RedirectWithCancellation>(size)
            }
        }

    }

    data class UnknownRedirectURL(val webviewRedirectURL: String): WebviewError() {
        /**
         * The layout matches RedirectURLWithUnrecognizedResponseCode: the parcel data written here
         * is just one string, with nothing marking which case produced it.
         */
        override fun writeToParcel(parcel: Parcel, flag: Int) {
            parcel.writeString(webviewRedirectURL)
        }

        override fun describeContents(): Int = 0

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<UnknownRedirectURL> = object : Parcelable.Creator<UnknownRedirectURL> {
                override fun createFromParcel(parcel: Parcel) = UnknownRedirectURL(
                        webviewRedirectURL = parcel.readString()!!
                )

                override fun newArray(size: Int) = arrayOfNulls<UnknownRedirectURL>(size)
            }
        }
    }

    data class TerminalResponseMissingRedirectURL(val redirectURL: String): WebviewError() {
        /**
         * The single field redirectURL is written and read as one string, in the same way as the
         * other single-URL cases.
         */
        override fun writeToParcel(parcel: Parcel, flag: Int) {
            parcel.writeString(redirectURL)
        }

        override fun describeContents(): Int = 0

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<TerminalResponseMissingRedirectURL> =
                    object : Parcelable.Creator<TerminalResponseMissingRedirectURL> {
                override fun createFromParcel(parcel: Parcel) = TerminalResponseMissingRedirectURL(
                        redirectURL = parcel.readString()!!
                )

                override fun newArray(size: Int) = arrayOfNulls<TerminalResponseMissingRedirectURL>(size)
            }
        }
    }
}
