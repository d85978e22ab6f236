/*
 * Describes the ways a terminal request can fail as a closed set of error cases, each of which can
 * be carried in an Android Parcel. Every case writes its fields in a fixed order in writeToParcel,
 * and its CREATOR reads them back in that same order to rebuild an equal data object. Because the
 * class is sealed, a when over TerminalRequestError can cover every case without an else branch.
 */
package eu.quamera.pia

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

sealed class TerminalRequestError: Parcelable {

    /**
     * The Throwable is stored through Java serialization, so writing succeeds only if the
     * exception and everything it references are serializable.
     */
    data class Networking(val error: Throwable): TerminalRequestError() {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeSerializable(error)

        }

        override fun describeContents(): Int = 0

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Networking> = object : Parcelable.Creator<Networking> {
                // The object read back is cast to Throwable, so a null or non-Throwable value
                // makes the cast throw.
                override fun createFromParcel(parcel: Parcel): Networking = Networking(
                        error = parcel.readSerializable() as Throwable
                )

                override fun newArray(size: Int) = arrayOfNulls<Networking>(size)
            }
        }
    }

    data class ResponseContainsError(val response: String): TerminalRequestError() {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(response)
        }

        override fun describeContents(): Int = 0

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<ResponseContainsError> = object : Parcelable.Creator<ResponseContainsError> {
                // The non-null assertion makes a parcel holding a null string fail with an
                // exception rather than yield an error with no response.
                override fun createFromParcel(parcel: Parcel) = ResponseContainsError(
                        response = parcel.readString()!!
                )

                override fun newArray(size: Int) = arrayOfNulls<ResponseContainsError>(size)
            }
        }

    }

    data class BadRequest(val errorCode: Int, val rawResponse:String): TerminalRequestError() {
        override fun writeToParcel(parcel: Parcel, flag: Int) {
            // The int code is written before the raw body, and createFromParcel reads them in that
            // same order because a Parcel carries no field names.
            parcel.writeInt(errorCode)
            parcel.writeString(rawResponse)
        }

        override fun describeContents(): Int = 0

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<BadRequest> = object : Parcelable.Creator<BadRequest> {
                override fun createFromParcel(parcel: Parcel) = BadRequest(
                        errorCode = parcel.readInt(),
                        rawResponse = parcel.readString()!!
                )

                override fun newArray(size: Int) = arrayOfNulls<BadRequest>(size)
            }
        }

    }

    data class UnrecognizedRedirectURL(val redirectURL: Uri, val expectedRedirectURL: String, val rawResponse: String)
        : TerminalRequestError() {
        override fun writeToParcel(parcel: Parcel, flag: Int) {
            parcel.writeParcelable(redirectURL, flag)
            parcel.writeString(expectedRedirectURL)
            parcel.writeString(rawResponse)
        }

        override fun describeContents(): Int = 0

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<UnrecognizedRedirectURL> = object : Parcelable.Creator<UnrecognizedRedirectURL> {
                // The Uri is read first, using this class's class loader to resolve its type, and
                // then the two strings in the order writeToParcel wrote them.
                override fun createFromParcel(parcel: Parcel) = UnrecognizedRedirectURL(
                        redirectURL = parcel.readParcelable<Uri>(UnrecognizedRedirectURL::class.java.classLoader)!!,
                        expectedRedirectURL = parcel.readString()!!,
                        rawResponse = parcel.readString()!!
                )

                override fun newArray(size: Int) = arrayOfNulls<UnrecognizedRedirectURL>(size)
            }
        }
    }
}
