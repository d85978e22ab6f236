package eu.quamera.pia

import android.os.Parcelable

/**
 * The error a failed payment ends with (ProcessResult.Failure): each case parcels itself, so the
 * parcel records the concrete class and its CREATOR reads it back.
 */
abstract class PaymentErrorType : Parcelable
