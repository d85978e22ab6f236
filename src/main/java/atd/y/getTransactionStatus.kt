/*
 * Reports a location parameter. Below API 28 it returns the string that the parameter source holds
 * under a decoded key. From API 28 on, it decodes a system-service name, gets a LocationManager
 * and reports isLocationEnabled as a boolean. Any null on either path becomes a NULL_OR_BLANK
 * failure. decryptString gets a char array from
 * atd.bb.ChallengeResultTimeout.getSDKReferenceNumber, uses its first four chars as a rolling
 * mask, and passes each later char through reflectively fetched helpers. The companion init must
 * set stringTable and longKey before any decoding.
 */
package atd.y

import android.app.Application
import android.content.Context
import android.graphics.Color
import android.location.LocationManager
import android.os.Build
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import java.lang.reflect.Method

/**
 * context is kept so getSystemService can be called on API 28 and above.
 */
class getTransactionStatus private constructor(
    private val context: Application,
    private val parameterSource: atd.s.getDeviceData
) : com.adyen.threeds2.internal.deviceinfo.parameter.getSDKAppID() {

    constructor(application: Application) : this(
        application,
        atd.s.getSDKAppID(application)
    )

    override fun getDeviceData(): DeviceParameterResult {
        val entry = index + 23
        indexNext = entry % 128
        entry % 2
        var result: DeviceParameterResult?
        if (Build.VERSION.SDK_INT < 28) {
            val step = index + 63
            indexNext = step % 128
            val stringValue: DeviceParameterResult.Success.StringValue?
            if (step % 2 == 0) {
                val source = parameterSource
                val shift = KeyEvent.getDeadChar(0, 1)
                val decrypted = arrayOfNulls<Any>(1)
                // An empty string becomes an empty char array, not null, and is passed on with the
                // shift.
                decryptString("", shift, decrypted)
                val value = source.AuthenticationRequestParameters((decrypted[0] as String).intern())
                stringValue = if (value == null) null else DeviceParameterResult.Success.StringValue(value)
            } else {
                val source = parameterSource
                val shift = KeyEvent.getDeadChar(0, 0)
                val decrypted = arrayOfNulls<Any>(1)
                decryptString("", shift, decrypted)
                val value = source.AuthenticationRequestParameters((decrypted[0] as String).intern())
                stringValue = if (value == null) null else DeviceParameterResult.Success.StringValue(value)
            }
            result = stringValue
        } else {
            val appContext: Context = context
            // The key repeat delay is in milliseconds, so shr 16 gives 0 for delays under 65536
            // ms.
            val shift = ViewConfiguration.getKeyRepeatDelay() shr 16
            val decrypted = arrayOfNulls<Any>(1)
            decryptString("", shift, decrypted)
            // Get isLocationEnabled info from the system.
            val manager = appContext.getSystemService((decrypted[0] as String).intern()) as? LocationManager
            if (manager != null) {
                val step = index + 79
                indexNext = step % 128
                if (step % 2 == 0) {
                    result = DeviceParameterResult.Success.BooleanValue(manager.isLocationEnabled)
                    20 / 0
                } else {
                    result = DeviceParameterResult.Success.BooleanValue(manager.isLocationEnabled)
                }
            } else {
                result = null
            }
            val next = index + 99
            indexNext = next % 128
            next % 2
        }
        // A null from either path, whether a missing stored value or a missing LocationManager,
        // becomes NULL_OR_BLANK.
        if (result == null) {
            result = DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.NULL_OR_BLANK)
            val step = index + 113
            indexNext = step % 128
            step % 2
        }
        val exit = indexNext + 63
        index = exit % 128
        if (exit % 2 != 0) {
            throw NullPointerException()
        }
        return result
    }

    /**
     * Has only a Byte constructor, and the companion init creates one instance.
     */
    class getSDKTransactionID private constructor() {
        constructor(marker: Byte) : this()
    }

    companion object {
        /**
         * buildName reads this table; when it is null, buildName seeds its first byte from its own
         * arguments instead.
         */
        private var stringTable: ByteArray? = null
        private var stringTableOffset: Int = 0
        /**
         * The seed for every decoded character, and XORed with a fixed constant it is also the key
         * given to getSDKReferenceNumber.
         */
        private var longKey: Long = 0
        /**
         * Stepped by decryptString; index and indexNext are stepped by getDeviceData. All are kept
         * in 0..127 by % 128.
         */
        private var counter = 0
        private var counterNext = 1
        private var index = 0
        private var indexNext = 1

        /**
         * The table and key are set, and the counters reset, before anything in this class can
         * decode.
         */
        init {
            initStringTable()
            counter = 0
            counterNext = 1
            index = 0
            indexNext = 1
            initLongKey()
            View.getDefaultSize(0, 0)
            getSDKTransactionID(0.toByte())
            val step = indexNext + 113
            index = step % 128
            step % 2
        }

        // Decodes a string; the helper methods are resolved reflectively.
        private fun decryptString(encrypted: String?, shift: Int, out: Array<Any?>) {
            val chars: CharArray?
            if (encrypted != null) {
                val step = counter + 19
                counterNext = step % 128
                step % 2
                chars = encrypted.toCharArray()
            } else {
                chars = null
            }
            // The cursor starts at 4 because chars 0..3 are a mask prefix that is read but never
            // rewritten.
            val state = atd.bb.ChallengeResultTimeout()
            val decoded = atd.bb.ChallengeResultTimeout.getSDKReferenceNumber(
                longKey xor 0x75186722ab8e153dL, chars, shift
            )
            state.getSDKAppID = 4
            val start = counter + 67
            counterNext = start % 128
            start % 2
            while (true) {
                val position = state.getSDKAppID
                // Nothing here increments the cursor; the helper invoked with (state, state)
                // advances it.
                if (position >= decoded.size) {
                    break
                }
                val relative = position - 4
                state.getDeviceData = relative
                // Each char is XORed with the prefix char at position % 4. For example, position 6
                // uses decoded[2], and the relative offset is 2.
                val mixed = (decoded[position].code xor decoded[position % 4].code).toLong()
                val offset = relative.toLong()
                val seed = longKey
                // The helper takes the masked value, the offset relative to the prefix, and
                // longKey, and returns the plain char.
                val plain = try {
                    var method: Any? = atd.e.getMessageVersion.AuthenticationRequestParameters(-255990192)
                    if (method == null) {
                        val nameKey = (42894 - (ViewConfiguration.getLongPressTimeout() shr 16)).toChar()
                        val nameLength = View.MeasureSpec.getMode(0) + 28
                        val nameOffset = 1833 - TextUtils.indexOf("", "", 0)
                        val first: Byte = 0
                        val second: Byte = first
                        val name = buildName(first.toShort(), second, second)
                        val longType = Long::class.javaPrimitiveType
                        method = atd.e.getMessageVersion.getDeviceData(
                            nameKey, nameLength, nameOffset, 1688611255, false, name,
                            arrayOf<Class<*>?>(longType, longType, longType)
                        )
                    }
                    (method as Method).invoke(null, mixed, offset, seed) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The char is overwritten in place. Only positions from 4 upward are written, so
                // the mask prefix stays intact for later positions.
                decoded[position] = plain
                try {
                    var method: Any? = atd.e.getMessageVersion.AuthenticationRequestParameters(-522305788)
                    if (method == null) {
                        val nameKey = ((ViewConfiguration.getKeyRepeatDelay() shr 16) + 48760).toChar()
                        val nameLength = Color.rgb(0, 0, 0) + 16777246
                        val nameOffset = 2184 - (ViewConfiguration.getWindowTouchSlop() shr 8)
                        val first: Byte = 0
                        val second: Byte = first
                        method = atd.e.getMessageVersion.getDeviceData(
                            nameKey, nameLength, nameOffset, 1959129315, false,
                            buildName(first.toShort(), second, (second + 1).toByte()),
                            arrayOf<Class<*>?>(Any::class.java, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Drops the four-char prefix. If decoded holds fewer than four chars, the count is
            // negative and the String constructor throws.
            out[0] = String(decoded, 4, decoded.size - 4)
        }

        // Builds a Latin-1 name from the string table.
        private fun buildName(first: Short, second: Byte, third: Byte): String {
            // The callers here pass first = 0, so last is 0 and one byte is written: 120 when
            // third is 0, and 65 when third is 1. The table is not read.
            var value = 120 - third * 55
            val last = first * 2
            var position = 4 - second * 3
            val table = stringTable
            val bytes = ByteArray(last + 1)
            var cursor = 0
            // With no table, the first byte is last + position and reading starts one byte further
            // on.
            if (table == null) {
                value = last + position
                position++
            }
            while (true) {
                bytes[cursor] = value.toByte()
                if (cursor == last) {
                    return String(bytes, Charsets.ISO_8859_1)
                }
                cursor++
                val next = table!![position]
                position++
                value = next + value
            }
        }

        /**
         * Called from the init block before any decoding; every character depends on this seed.
         */
        internal fun initLongKey() {
            longKey = 2216113945389667215L
        }

        /**
         * Called first in the init block so buildName has a table before any helper lookup.
         */
        internal fun initStringTable() {
            stringTable = byteArrayOf()
            stringTableOffset = 144
        }
    }
}
