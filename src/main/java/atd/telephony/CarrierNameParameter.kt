package atd.telephony

import android.app.Application
import android.os.Build
import android.os.SystemClock
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult

class CarrierNameParameter(application: Application) : BaseParameter(application) {

    override fun getDeviceData(): DeviceParameterResult {
        // simSpecificCarrierIdName exists only from API 29, so older devices get
        // UNSUPPORTED_OR_DEPRECATED without the manager being looked up.
        if (Build.VERSION.SDK_INT < 29) {
            return DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.UNSUPPORTED_OR_DEPRECATED)
        }
        val manager = telephonyManager()
        if (manager != null) {
            val step = flowCounter + 23
            flowIndex = step % 128
            val simSpecificCarrierIdName: CharSequence? = manager.simSpecificCarrierIdName
            if (simSpecificCarrierIdName != null) {
                val nameStep = flowIndex + 31
                flowCounter = nameStep % 128
                val carrierIdName = simSpecificCarrierIdName.toString()
                val check = flowCounter + 65
                flowIndex = check % 128
                val value = DeviceParameterResult.Success.StringValue(carrierIdName)
                // Loading leaves flowCounter at 48, and every call keeps it even, so check is always
                // odd (first call: 102 + 65 = 167) and this throw is not reached.
                if (check % 2 == 0) {
                    throw NullPointerException()
                }
                return value
            }
        }
        return DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.NULL_OR_BLANK)
    }

    class LoadMarker private constructor() {
        constructor(flag: Byte) : this()
    }

    companion object {
        // Rolling branch counters; their parity guards the throwing branch.
        private var encodedInts: IntArray? = null
        private var flowIndex = 1
        private var flowCounter = 0

        init {
            setup()
            SystemClock.currentThreadTimeMillis()
            LoadMarker(0.toByte())
            // flowIndex starts at 1, so step is 48, which is even. The check throws only on odd
            // values, so loading succeeds with flowCounter at 48.
            val step = flowIndex + 47
            flowCounter = step % 128
            if (step % 2 != 0) {
                throw NullPointerException()
            }
        }

        internal fun setup() {
            encodedInts = intArrayOf(1948495894, 80547205, -842164259, -2121164604, 721328903, -1857881824, 540828672,
                482145905, -112777698, 187960852, 1764391577, 1276567107, 1186770336, -1639077923, 1703568604,
                -1700013109, 1135028805, 571130209)
        }
    }
}
