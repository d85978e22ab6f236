/*
 * Lets a device parameter reach TelephonyManager only after checking the telephony feature, so
 * subclasses get null on devices without it and must handle that in getDeviceData.
 */
package atd.telephony

import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.telephony.TelephonyManager
import com.adyen.threeds2.internal.deviceinfo.parameter.getSDKAppID

/**
 * A device parameter read from the telephony service.
 */
abstract class BaseParameter(private val application: Application) : getSDKAppID() {

    /**
     * Returns the telephony manager, or null when the device has no telephony.
     */
    protected fun telephonyManager(): TelephonyManager? =
        if (application.packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            // as? gives null rather than throwing if the service is not a TelephonyManager.
            application.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        } else {
            null
        }
}
