package eu.quamera.pia

import android.os.Build
import android.os.Parcel

/**
 * API 33 and later use the type-checked overload, and older versions fall back to the deprecated
 * untyped read.
 */
internal inline fun <reified T> Parcel.parcelable(): T? {
    return when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> {
            readParcelable(T::class.java.classLoader, T::class.java)
        }

        else -> {
            @Suppress("DEPRECATION")
            readParcelable(T::class.java.classLoader)
        }
    }
}
/**
 * This checks only in debug builds; a failed check throws an AssertionError with the message.
 */
fun Any.assertDebug(expected : Boolean, message : String) {
    if (BuildConfig.DEBUG) {
        if (!expected) throw AssertionError(message)
    }
}
