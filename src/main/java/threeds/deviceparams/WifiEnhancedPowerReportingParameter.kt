/*
 * Reports whether the device's Wi-Fi supports enhanced power reporting, using
 * BaseDeviceParameter's permission check and wifiManager lookup. A missing Wi-Fi permission yields
 * MISSING_PERMISSION and an unavailable manager yields NULL_OR_BLANK. Otherwise the boolean read
 * from the manager is returned. The public constructor passes an AuthenticationRequestParameters
 * built from the Application as the base class's second argument. The companion counters change on
 * every call.
 */
package threeds.deviceparams

import android.app.Application
import android.text.TextUtils
import android.view.ViewConfiguration
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult

internal class WifiEnhancedPowerReportingParameter private constructor(
    application: Application,
    id: com.adyen.threeds2.internal.deviceinfo.parameter.getSDKTransactionID
) : BaseDeviceParameter(application, id) {

    companion object {
        // Counters updated on each call; the parity check on them never fires.
        private var sequence = 1
        private var referenceNumber = 0
        private var constantValue = 0
        private fun initConstant() {
            constantValue = -1452299916
        }
        init {
            initConstant()
            ViewConfiguration.getZoomControlsTimeout()
            android.os.Process.getElapsedCpuTime()
            TextUtils.indexOf("", '0', 0)
            Placeholder(0)
            val next = sequence + 97
            referenceNumber = next % 128
            val parity = next % 2
        }
    }

    constructor(application: Application) : this(
        application,
        com.adyen.threeds2.internal.deviceinfo.parameter.AuthenticationRequestParameters(application)
    )

    override fun getDeviceData(): DeviceParameterResult {
        // Permission is checked before wifiManager() is called, so the manager is only queried
        // once access is granted.
        if (!hasWifiPermission()) {
            val failure = DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.MISSING_PERMISSION)
            val next = referenceNumber + 117
            sequence = next % 128
            val parity = next % 2
            return failure
        }
        val wifiManager = wifiManager()
        if (wifiManager != null) {
            val next = sequence + 81
            referenceNumber = next % 128
            val parity = next % 2
            // The boolean is read before the counter update below, so that read is the value
            // returned.
            val value: DeviceParameterResult = DeviceParameterResult.Success.BooleanValue(
                wifiManager.isEnhancedPowerReportingSupported()
            )
            val check = referenceNumber + 5
            sequence = check % 128
            if (check % 2 == 0) {
                throw NullPointerException()
            }
            return value
        }
        // NULL_OR_BLANK here covers the case where no WifiManager could be obtained despite the
        // permission.
        return DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.NULL_OR_BLANK)
    }

    class Placeholder private constructor() {
        constructor(b: Byte) : this()
    }
}
