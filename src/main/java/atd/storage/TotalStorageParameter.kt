package atd.storage

import android.os.Environment
import android.os.StatFs
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult

class TotalStorageParameter : com.adyen.threeds2.internal.deviceinfo.parameter.getSDKAppID() {

    override fun getDeviceData(): DeviceParameterResult {
        val i = flowCounter + 37
        flowIndex = i % 128
        val value: DeviceParameterResult = totalStorageBytes()
        val i2 = flowCounter + 123
        flowIndex = i2 % 128
        return value
    }

    private fun totalStorageBytes(): DeviceParameterResult.Success.LongValue {
        // This is the total size in bytes of the partition holding the data directory, not its
        // free space.
        val value = DeviceParameterResult.Success.LongValue(StatFs(Environment.getDataDirectory().path).totalBytes)
        val i = flowIndex + 49
        flowCounter = i % 128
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
            // This runs before the counter check, so keys and key are set as soon as the class
            // loads.
            initKeys()
            TextUtils.indexOf("", "", 0, 0)
            KeyEvent.normalizeMetaState(0)
            View.MeasureSpec.makeMeasureSpec(0, 0)
            LoadMarker(0.toByte())
            // flowCounter starts at 1, so i is 60, which is even. The throw is skipped and
            // flowIndex starts at 60.
            val i = flowCounter + 59
            flowIndex = i % 128
            if (i % 2 != 0) {
                throw NullPointerException()
            }
        }

        internal fun initKeys() {
            keys = charArrayOf('\ueddc', '\u8c0d', '\u2eec', '\uc948')
            key = -3028730228526560283L
        }
    }
}
