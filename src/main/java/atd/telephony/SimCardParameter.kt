package atd.telephony

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult

class SimCardParameter(application: Application) : BaseParameter(application) {

    override fun getDeviceData(): DeviceParameterResult {
        val step = flowIndex + 37
        flowCounter = step % 128
        val manager = telephonyManager()
        if (manager != null) {
            val check = flowCounter + 47
            flowIndex = check % 128
            val hasIccCard = DeviceParameterResult.Success.BooleanValue(manager.hasIccCard())
            // Loading leaves flowIndex at 25, so the first call gives check = 109. check has the same
            // parity as flowIndex, which every path leaves odd, so this throw is not reached.
            if (check % 2 == 0) {
                throw NullPointerException()
            }
            return hasIccCard
        }
        val failure = DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.NULL_OR_BLANK)
        val failureStep = flowCounter + 89
        flowIndex = failureStep % 128
        return failure
    }

    class LoadMarker private constructor() {
        constructor(flag: Byte) : this()
    }

    companion object {
        // Rolling branch counters; their parity guards the throwing branch.
        private var flowCounter = 0
        private var encodedChars: CharArray? = null
        private var flowIndex = 0

        init {
            flowIndex = 1
            initKeys()
            LoadMarker(0.toByte())
            // No parity check follows here; this only sets flowIndex to 25.
            val step = flowCounter + 25
            flowIndex = step % 128
        }

        internal fun initKeys() {
            encodedChars = charArrayOf('\u0378', '\u0288', '\u028b', '\u0289')
        }
    }
}
