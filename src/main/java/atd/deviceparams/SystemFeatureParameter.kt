/*
 * Reports, as a boolean device parameter, whether a system feature is available. Below API 28,
 * getDeviceData asks the injected FeatureSupportCheck. From API 28 it calls
 * PackageManager.hasSystemFeature with a feature name rebuilt by decodeString from the static
 * encodedChars table. decodeString runs each table char through three methods that MethodResolver
 * returns from its cache or resolves on demand, collects one long per position, and then narrows
 * those longs to chars. A null support answer becomes a NULL_OR_BLANK failure, and the companion's
 * counters and toggles are static state updated along the way.
 */
package atd.deviceparams

import android.app.Application
import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import atd.decoding.DecodeState
import atd.reflect.MethodResolver
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import com.adyen.threeds2.internal.deviceinfo.parameter.getSDKAppID
import java.lang.reflect.Method

/**
 * The primary constructor is private, so outside code gets the default check through the secondary
 * constructor while the check itself stays replaceable here.
 */
class SystemFeatureParameter private constructor(
    private val application: Application,
    private val featureSupportCheck: FeatureSupportCheck
) : getSDKAppID() {

    companion object {
        private var nameBytes: ByteArray? = null
        private var nameSeed: Int = 0
        /**
         * Assigned by initDecodeTable from the init block. decodeString reads encodedChars[offset
         * + index], so the table must hold offset + length entries, or the read throws.
         */
        private lateinit var encodedChars: CharArray
        /**
         * Passed as the third argument to the second reflective helper at every position.
         */
        private var decodeKey: Long = 0L
        /**
         * These counter and toggle pairs are reassigned as (other + constant) % 128, keeping every
         * value written within 0..127.
         */
        private var decodeCounter: Int = 0
        private var decodeToggle: Int = 0
        private var callCounter: Int = 0
        private var callToggle: Int = 0

        /**
         * initDecodeTable runs here, before any decodeString call can run, so the lateinit table
         * is assigned when it is first read.
         */
        init {
            initNameBytes()
            decodeCounter = 0
            decodeToggle = 1
            callCounter = 0
            callToggle = 1
            initDecodeTable()
            ExpandableListView.getPackedPositionGroup(0L)
            AndroidCharacter.getMirror('0')
            Color.argb(0, 0, 0, 0)
            val next = callCounter + 101
            callToggle = next % 128
            next % 2
        }

        // Rebuilds a string from the encoded table through reflectively resolved helpers.
        private fun decodeString(offset: Int, key: Char, length: Int, out: Array<Any?>) {
            // state.index is never incremented in this method; each loop relies on the helper
            // invoked with (state, state) to advance it.
            val state = DecodeState()
            // Stage one fills one long per position, and stage two narrows them to chars, so no
            // char is produced until every value has been computed.
            val values = LongArray(length)
            state.index = 0
            while (state.index < length) {
                val index = state.index
                // Chooses a branch by the parity of decodeToggle + 113. Both branches make the
                // same three helper calls with the same cache keys; only the way the resolve
                // arguments are computed differs.
                val next = decodeToggle + 113
                decodeCounter = next % 128
                if (next % 2 != 0) {
                    val encoded = encodedChars[offset + index]
                    val mixed = try {
                        var method = MethodResolver.findCached(-1126199242)
                        if (method == null) {
                            // For a thread id below 2^22, c here is 47357, a is 33 and b is 1135.
                            // The other branch reaches the same three numbers through different
                            // calls when doubleTapTimeout is below 65536 and elapsedRealtimeNanos
                            // is positive.
                            val c = (47357 - (android.os.Process.myTid() shr 22)).toChar()
                            val a = 33 - Color.argb(0, 0, 0, 0)
                            val b = 1135 - KeyEvent.normalizeMetaState(0)
                            val base = 0
                            val below = base - 1
                            method = MethodResolver.resolve(c, a, b, 683958225, false,
                                buildName(base, below, -below), arrayOf<Class<*>?>(Int::class.javaPrimitiveType))
                        }
                        (method as Method).invoke(null, encoded.code) as Long
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // The index is passed so that each value can depend on its position as well as
                    // its character.
                    val position = state.index.toLong()
                    val tableKey = decodeKey
                    val decoded = try {
                        var method = MethodResolver.findCached(1956349949)
                        if (method == null) {
                            val length2d = PointF.length(0.0f, 0.0f)
                            val c = (if (length2d > 0.0f) 1 else if (length2d == 0.0f) 0 else -1).toChar()
                            val uptime = SystemClock.uptimeMillis()
                            val a = (if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1) + 36
                            val b = (ViewConfiguration.getKeyRepeatDelay() shr 16) + 441
                            val types = arrayOf<Class<*>?>(
                                Long::class.javaPrimitiveType,
                                Long::class.javaPrimitiveType,
                                Long::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            method = MethodResolver.resolve(c, a, b, -528463846, false, "", types)
                        }
                        (method as Method).invoke(null, mixed, position, tableKey, key.code) as Long
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    values[index] = decoded
                    try {
                        var method = MethodResolver.findCached(-1533317920)
                        if (method == null) {
                            val c = (ViewConfiguration.getDoubleTapTimeout() shr 16).toChar()
                            val a = 23 - TextUtils.getOffsetBefore("", 0)
                            val b = 2322 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)
                            val base = 0
                            val below = base - 1
                            method = MethodResolver.resolve(c, a, b, 813736711, false,
                                buildName(base, below, below + 1), arrayOf<Class<*>>(Any::class.java, Any::class.java))
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                } else {
                    val encoded = encodedChars[offset + index]
                    val mixed = try {
                        var method = MethodResolver.findCached(-1126199242)
                        if (method == null) {
                            val c = ((ViewConfiguration.getDoubleTapTimeout() shr 16) + 47357).toChar()
                            val nanos = SystemClock.elapsedRealtimeNanos()
                            val a = (if (nanos < 0L) -1 else if (nanos == 0L) 0 else 1) + 32
                            val length2d = PointF.length(0.0f, 0.0f)
                            val b = (if (length2d > 0.0f) 1 else if (length2d == 0.0f) 0 else -1) + 1135
                            val base = 0
                            val below = base - 1
                            method = MethodResolver.resolve(c, a, b, 683958225, false,
                                buildName(base, below, -below), arrayOf<Class<*>?>(Int::class.javaPrimitiveType))
                        }
                        (method as Method).invoke(null, encoded.code) as Long
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    val position = state.index.toLong()
                    val tableKey = decodeKey
                    val decoded = try {
                        var method = MethodResolver.findCached(1956349949)
                        if (method == null) {
                            val c = (ViewConfiguration.getDoubleTapTimeout() shr 16).toChar()
                            val a = 37 - View.resolveSizeAndState(0, 0, 0)
                            val b = 441 - View.resolveSize(0, 0)
                            val types = arrayOf<Class<*>?>(
                                Long::class.javaPrimitiveType,
                                Long::class.javaPrimitiveType,
                                Long::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            method = MethodResolver.resolve(c, a, b, -528463846, false, "", types)
                        }
                        (method as Method).invoke(null, mixed, position, tableKey, key.code) as Long
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    values[index] = decoded
                    try {
                        var method = MethodResolver.findCached(-1533317920)
                        if (method == null) {
                            val c = TextUtils.indexOf("", "").toChar()
                            val a = TextUtils.lastIndexOf("", '0', 0) + 24
                            val b = 2322 - Color.red(0)
                            val base = 0
                            val below = base - 1
                            method = MethodResolver.resolve(c, a, b, 813736711, false,
                                buildName(base, below, below + 1), arrayOf<Class<*>>(Any::class.java, Any::class.java))
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            val chars = CharArray(length)
            // Resets the index so the narrowing pass starts again at position 0.
            state.index = 0
            while (state.index < length) {
                val index = state.index
                val next = decodeCounter + 19
                decodeToggle = next % 128
                next % 2
                // toInt().toChar() keeps only the low 16 bits; for example, 0x10041L becomes char
                // code 0x41.
                chars[index] = values[index].toInt().toChar()
                try {
                    var method = MethodResolver.findCached(-1533317920)
                    if (method == null) {
                        val c = Color.alpha(0).toChar()
                        val a = (ViewConfiguration.getLongPressTimeout() shr 16) + 23
                        val b = 2322 - TextUtils.indexOf("", "", 0)
                        val base = 0
                        val below = base - 1
                        method = MethodResolver.resolve(c, a, b, 813736711, false,
                            buildName(base, below, below + 1), arrayOf<Class<*>>(Any::class.java, Any::class.java))
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            val result = String(chars)
            val next = decodeCounter + 95
            decodeToggle = next % 128
            next % 2
            // The result is handed back through out[0] rather than returned.
            out[0] = result
        }

        // Builds the name of a reflectively resolved helper from nameBytes.
        private fun buildName(sign: Int, start: Int, seed: Int): String {
            // The output length is 1 - 2 * sign. The first byte is 110 - seed, and each later byte
            // subtracts nameBytes[position] from the previous value, starting at position start +
            // 5. Both calls here pass sign 0, so the name is one byte and nameBytes is never read.
            var value = 110 - seed
            val size = 1 - sign * 2
            val bytes = nameBytes
            var position = start + 4
            val result = ByteArray(size)
            var written = 0
            if (bytes == null) {
                // Without a table, the first byte becomes size - position; for example, size 1 and
                // start -1 give -2.
                value = size - position
            }
            while (true) {
                val count = written + 1
                result[written] = value.toByte()
                position++
                if (count == size) {
                    return String(result, Charsets.ISO_8859_1)
                }
                // Only reached for names longer than one byte, which require a non-null table.
                val b = bytes!![position]
                written = count
                value += -b
            }
        }

        private fun initDecodeTable() {
            encodedChars = charArrayOf()
            decodeKey = 4544272153958384542L
        }

        private fun initNameBytes() {
            nameBytes = byteArrayOf()
            nameSeed = 168
        }
    }

    /**
     * Supplies LegacyFeatureSupportCheck as the default check, built from the same application.
     */
    constructor(application: Application) : this(application, LegacyFeatureSupportCheck(application))

    override fun getDeviceData(): DeviceParameterResult {
        val step = callCounter + 121
        callToggle = step % 128
        step % 2
        val supported: Boolean?
        if (Build.VERSION.SDK_INT < 28) {
            supported = featureSupportCheck.isSupported()
        } else {
            val packageManager = application.packageManager
            // resolveOpacity(0, 0) returns 0 because both arguments are equal, and Color.blue(0)
            // is 0. Decoding therefore starts at table offset 0 and takes 25 entries, and key is
            // char code 24522 for any pid below 2^22.
            val offset = Drawable.resolveOpacity(0, 0)
            val key = ((android.os.Process.myPid() shr 22) + 24522).toChar()
            val length = Color.blue(0) + 25
            val result = arrayOfNulls<Any>(1)
            decodeString(offset, key, length, result)
            // hasSystemFeature returns a non-null boolean, so on API 28 and above supported is
            // never null.
            supported = packageManager.hasSystemFeature((result[0] as String).intern())
            val next = callCounter + 35
            callToggle = next % 128
            next % 2
        }
        if (supported != null) {
            return DeviceParameterResult.Success.BooleanValue(supported)
        }
        // Only reached when the injected check returned null, which is reported as NULL_OR_BLANK.
        val failure = DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.NULL_OR_BLANK)
        val next = callToggle + 65
        callCounter = next % 128
        next % 2
        return failure
    }
}
