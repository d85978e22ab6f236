/*
 * Reports whether the device supports Wi-Fi Direct (peer-to-peer), following the same steps as the
 * enhanced power reporting parameter: permission check, then manager lookup, then a boolean read.
 * A missing permission gives MISSING_PERMISSION and a null manager gives NULL_OR_BLANK. The
 * companion holds counters and a long constant that are set when the class loads and updated on
 * later calls.
 */
package threeds.deviceparams

import android.app.Application
import android.os.SystemClock
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult

internal class WifiP2pSupportedParameter private constructor(
    application: Application,
    id: com.adyen.threeds2.internal.deviceinfo.parameter.getSDKTransactionID
) : BaseDeviceParameter(application, id) {

    companion object {
        // Counters updated on each call; the parity checks on them never fire.
        private var sequence = 0
        private var counter = 0
        private var magicLong = 0L
        private fun initMagic() {
            magicLong = -4316560159947515789L
        }
        init {
            sequence = 1
            initMagic()
            SystemClock.currentThreadTimeMillis()
            Placeholder(0)
            val next = counter + 67
            sequence = next % 128
            if (next % 2 == 0) {
                val trap = 28 / 0
            }
        }
    }

    /**
     * Supplies an AuthenticationRequestParameters built from the Application as the base class's
     * second argument.
     */
    constructor(application: Application) : this(
        application,
        com.adyen.threeds2.internal.deviceinfo.parameter.AuthenticationRequestParameters(application)
    )

    override fun getDeviceData(): DeviceParameterResult {
        // Same order as the power reporting parameter: WifiManager is not touched until permission
        // is confirmed.
        if (!hasWifiPermission()) {
            val failure = DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.MISSING_PERMISSION)
            val next = counter + 11
            sequence = next % 128
            val parity = next % 2
            return failure
        }
        val wifiManager = wifiManager()
        if (wifiManager != null) {
            val next = sequence + 3
            counter = next % 128
            val parity = next % 2
            // isP2pSupported is the WifiManager query for Wi-Fi Direct support, read once per
            // call.
            val p2pSupported = wifiManager.isP2pSupported()
            if (parity != 0) {
                val result: DeviceParameterResult = DeviceParameterResult.Success.BooleanValue(p2pSupported)
                throw NullPointerException()
            }
            return DeviceParameterResult.Success.BooleanValue(p2pSupported)
        }
        // Reached only when permission passed but wifiManager() returned null.
        return DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.NULL_OR_BLANK)
    }

    class Placeholder private constructor() {
        constructor(b: Byte) : this()
    }
}
