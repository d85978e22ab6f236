package threeds.deviceparams

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.net.wifi.WifiManager
import com.adyen.threeds2.internal.deviceinfo.parameter.getSDKAppID
import com.adyen.threeds2.internal.deviceinfo.parameter.getSDKTransactionID

/**
 * A device parameter of the application, read from its system services.
 */
abstract class BaseDeviceParameter(
    private val application: Application,
    id: getSDKTransactionID? = null,
) : getSDKAppID() {

    /**
     * Returns true when the application may read the Wi-Fi state.
     */
    protected fun hasWifiPermission(): Boolean =
        application.checkSelfPermission(Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED

    /**
     * Returns the Wi-Fi manager, or null when the device has none.
     */
    protected fun wifiManager(): WifiManager? =
        application.getSystemService(Context.WIFI_SERVICE) as? WifiManager
}
