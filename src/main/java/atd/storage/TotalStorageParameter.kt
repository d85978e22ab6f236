/*
 * Reports the total size in bytes of the filesystem holding the device's data directory, as a
 * device parameter result. getDeviceData hands off to totalStorageBytes, which reads StatFs and
 * wraps totalBytes in a LongValue. Both methods also update the companion's shared flowCounter and
 * flowIndex, each kept in 0..127 by % 128. The companion's init runs once when the class loads,
 * before any call.
 */
package atd.storage

import android.os.Environment
import android.os.StatFs
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult

class TotalStorageParameter : com.adyen.threeds2.internal.deviceinfo.parameter.getSDKAppID() {

    override fun getDeviceData(): DeviceParameterResult {
        // On the first call after loading, flowCounter is 1, so flowIndex becomes 38.
        // totalStorageBytes then sets flowCounter to 87, and the later step gives 210 % 128 = 82.
        val before = flowCounter + 37
        flowIndex = before % 128
        val value: DeviceParameterResult = totalStorageBytes()
        val after = flowCounter + 123
        flowIndex = after % 128
        return value
    }

    private fun totalStorageBytes(): DeviceParameterResult.Success.LongValue {
        // totalBytes is the full capacity of the filesystem, not its free space.
        val value = DeviceParameterResult.Success.LongValue(StatFs(Environment.getDataDirectory().path).totalBytes)
        val step = flowIndex + 49
        flowCounter = step % 128
        return value
    }

    class LoadMarker private constructor() {
        constructor(flag: Byte) : this()
    }

    companion object {
        // Rolling branch counters, updated on every lookup.
        private var flowCounter = 1
        private var keys: CharArray? = null
        private var key = 0L
        private var flowIndex = 0

        init {
            initKeys()
            TextUtils.indexOf("", "", 0, 0)
            KeyEvent.normalizeMetaState(0)
            View.MeasureSpec.makeMeasureSpec(0, 0)
            LoadMarker(0.toByte())
            // flowCounter starts at 1, so step is 60, which is even. The throw is skipped and
            // flowIndex starts at 60.
            val step = flowCounter + 59
            flowIndex = step % 128
            if (step % 2 != 0) {
                throw NullPointerException()
            }
        }

        internal fun initKeys() {
            keys = charArrayOf('\ueddc', '\u8c0d', '\u2eec', '\uc948')
            key = -3028730228526560283L
        }
    }
}
