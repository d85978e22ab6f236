/*
 * Returns the MMS user agent string from the telephony manager that BaseParameter supplies. If
 * either the manager or the string is null, it returns a NULL_OR_BLANK failure instead. Along the
 * way, getDeviceData updates the companion's flowIndex and flowCounter, each kept in 0..127 by %
 * 128. The companion's init runs once on class load: it assigns flowIndex, calls setup and runs
 * the parity check before any call.
 */
package atd.telephony

import android.app.Application
import android.graphics.Color
import android.view.View
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult

class MmsUserAgentParameter(application: Application) : BaseParameter(application) {

    override fun getDeviceData(): DeviceParameterResult {
        // After loading, flowCounter is 0 and flowIndex is 87. The first call sets flowIndex to
        // 75, and when a manager exists, flowCounter becomes 78.
        val step = flowCounter + 75
        flowIndex = step % 128
        val manager = telephonyManager()
        if (manager != null) {
            val managerStep = flowIndex + 3
            flowCounter = managerStep % 128
            val mmsUserAgent: String? = manager.mmsUserAgent
            if (mmsUserAgent != null) {
                // An empty string still counts as a success; only null falls through to the
                // failure.
                return DeviceParameterResult.Success.StringValue(mmsUserAgent)
            }
        }
        return DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.NULL_OR_BLANK)
    }

    class LoadMarker private constructor() {
        constructor(flag: Byte) : this()
    }

    companion object {
        // Rolling branch counters, updated on every lookup.
        private var decodeOffset = 0
        private var flowCounter = 0
        private var decodeSeed = 0L
        private var decodeChar = '\u0000'
        private var flowIndex = 0

        init {
            flowIndex = 1
            setup()
            View.resolveSizeAndState(0, 0, 0)
            Color.rgb(0, 0, 0)
            LoadMarker(0.toByte())
            // flowCounter starts at 0, so step is 87, which is odd. The throw fires only on even
            // values, so loading succeeds with flowIndex at 87.
            val step = flowCounter + 87
            flowIndex = step % 128
            if (step % 2 == 0) {
                throw NullPointerException()
            }
        }

        internal fun setup() {
            decodeSeed = -5021022883195040462L
            decodeOffset = -973945930
            decodeChar = '\uc3b6'
        }
    }
}
