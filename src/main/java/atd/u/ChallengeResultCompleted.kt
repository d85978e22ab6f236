/*
 * Reads one device setting through a ValueSource and reports it as a Boolean result. getDeviceData
 * has decode rebuild the setting's name from cipherData, choosing one of two start offsets by
 * counter parity. It then looks the name up and converts the text with
 * getDeviceData.getSDKReferenceNumber. decode can read its input as the bytes of an encoded
 * string, the chars of a text or an int array, as chosen by the useBytes and useChars flags from
 * initCipher. It calls reflected helpers found through MethodCache whose names come from
 * decodeName, and the companion's counters move on modulo 128 to steer which branches run.
 */
package atd.u

import android.app.Application
import android.graphics.Color
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import atd.cipher.CipherRange
import atd.reflection.MethodCache
import atd.system.SystemUtil
import atd.system.ValueSource
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import com.adyen.threeds2.internal.deviceinfo.parameter.getSDKAppID
import java.lang.reflect.Method
import java.nio.charset.Charset

/**
 * The ValueSource held in deviceTrigger is the only input besides the decoded name.
 */
class ChallengeResultCompleted private constructor(application: Application, private val deviceTrigger: ValueSource) : getSDKAppID() {

    /**
     * Public entry point: builds the value source as a SystemUtil over the application.
     */
    constructor(application: Application) : this(application, SystemUtil(application))

    /**
     * On the first call after init, callCount is 24, so step is 39, which is odd; the second
     * branch runs and callStep becomes 39.
     */
    override fun getDeviceData(): DeviceParameterResult {
        val step = callCount + 15
        callStep = step % 128
        // Single-pass block: break@lookup jumps to the failure return when the lookup gives null.
        lookup@ do {
            val value: String?
            if (step % 2 == 0) {
                val deviceTrigger = this.deviceTrigger
                // Kotlin masks an Int shift count with 31, so a shift of 79 acts as 15; any fling
                // velocity below 32768 makes this start 98.
                val start = (ViewConfiguration.getMinimumFlingVelocity() ushr 79) + 98
                val result = arrayOfNulls<Any>(1)
                // Only the encoded string is given; text and codes stay null.
                decode(start, null, null,
                        "",
                        result)
                value = deviceTrigger.lookup((result[0] as String).intern())
                if (value == null) {
                    break@lookup
                }
            } else {
                val deviceTrigger = this.deviceTrigger
                // A shift by 16 gives 0 for any velocity below 65536, making this start 127.
                val start = 127 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)
                val result = arrayOfNulls<Any>(1)
                decode(start, null, null,
                        "",
                        result)
                value = deviceTrigger.lookup((result[0] as String).intern())
                if (value == null) {
                    break@lookup
                }
            }
            // A null result falls through to the failure return, the same as a missing value.
            val flag = com.adyen.threeds2.internal.deviceinfo.parameter.getDeviceData.getSDKReferenceNumber(value)
            if (flag != null) {
                // Continuing the first call, next is 39 + 77 = 116 and last is 39 + 41 = 80. Both
                // are even, so the BooleanValue is returned and callCount ends at 80.
                val next = callStep + 77
                callCount = next % 128
                val parity = next % 2
                val booleanValue = DeviceParameterResult.Success.BooleanValue(flag)
                if (parity != 0) {
                    throw NullPointerException()
                }
                val last = callStep + 41
                callCount = last % 128
                if (last % 2 != 0) {
                    throw NullPointerException()
                }
                return booleanValue
            }
        } while (false)
        return DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.NULL_OR_BLANK)
    }

    companion object {

        /**
         * Byte table that decodeName reads as a chain of differences.
         */
        private var nameData: ByteArray? = null

        private var nameSeed = 0

        /**
         * Encoded characters. decode first maps each entry through a reflected helper into a copy,
         * then indexes that copy.
         */
        private var cipherData: CharArray? = null

        /**
         * A reflected helper turns this key into the offset that is subtracted from each output
         * char.
         */
        private var cipherKey = 0

        /**
         * Selects decoding from the chars of text; it is checked only after the byte mode.
         */
        private var useChars = false

        /**
         * Selects decoding from the bytes of encoded; it is checked first, so it wins when both
         * flags are set.
         */
        private var useBytes = false

        // Counters that drive the control-flow checks of the decoder and of getDeviceData.
        private var decodeCount = 0

        private var decodeStep = 0

        private var callCount = 0

        private var callStep = 0

        /**
         * Runs once, on first use of the class. With callStep at 1 the closing step is 24, which
         * is even, so callCount starts at 24.
         */
        init {
            initNameData()
            decodeCount = 0
            decodeStep = 1
            callCount = 0
            callStep = 1
            initCipher()
            ViewConfiguration.getScrollBarFadeDuration()
            val step = callStep + 23
            callCount = step % 128
            if (step % 2 != 0) {
                throw NullPointerException()
            }
        }

        // Rebuilds a string from the cipher table using bytes, chars or codes as indices and stores it in result[0].
        private fun decode(start: Int, text: String?, codes: IntArray?, encoded: String?, result: Array<Any?>) {
            // bytes and source are built up front, each null when its input is null; the mode
            // chosen later decides which one is indexed.
            val bytes: ByteArray? = if (encoded != null) encoded.toByteArray(Charset.forName("")) else null
            val source: CharArray?
            if (text != null) {
                val step = decodeCount + 23
                decodeStep = step % 128
                val parity = step % 2
                source = text.toCharArray()
            } else {
                source = null
            }
            // range holds the output length and the current index shared with the reflected helper
            // that takes it twice. Nothing else advances range.index in the byte and char loops.
            val range = CipherRange()
            var table: CharArray? = cipherData
            lateinit var error: Throwable
            // Single-pass block: a throwable from any reflected call breaks out to the rethrow
            // below, while each successful path returns from inside.
            decoding@ do {
                if (table != null) {
                    val step = decodeStep + 53
                    var count = step % 128
                    decodeCount = count
                    val length: Int
                    val copy: CharArray
                    var position: Int
                    if (step % 2 != 0) {
                        length = table.size
                        copy = CharArray(length)
                        position = 1
                    } else {
                        length = table.size
                        copy = CharArray(length)
                        position = 0
                    }
                    count += 19
                    decodeStep = count % 128
                    val parity = count % 2
                    // Each table entry is passed through the first helper. The copy then replaces
                    // the local table for all later lookups, and cipherData itself is left as it
                    // was.
                    while (position < length) {
                        val encodedChar = table[position]
                        val charValue: Char = try {
                            val args = arrayOf<Any?>(encodedChar.code)
                            var method: Any? = MethodCache.find(-276459154)
                            if (method == null) {
                                val tableKey = (9731 - (ViewConfiguration.getWindowTouchSlop() shr 8)).toChar()
                                val tableLength = 23 - TextUtils.indexOf("", "", 0)
                                val tableOffset = View.resolveSizeAndState(0, 0, 0) + 658
                                val startByte: Byte = 0
                                val seedByte: Byte = startByte
                                method = MethodCache.load(tableKey, tableLength, tableOffset, 2073976457, false,
                                        decodeName(startByte, seedByte.toInt(), seedByte.toInt()), arrayOf<Class<*>>(Int::class.java))
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            error = e
                            break@decoding
                        }
                        copy[position] = charValue
                        position++
                    }
                    table = copy
                }
                // The key is turned into one offset, which is subtracted from every output char.
                val key = cipherKey
                val offset: Int = try {
                    val args = arrayOf<Any?>(key)
                    var method: Any? = MethodCache.find(1192320277)
                    if (method == null) {
                        val tableKey = ((ViewConfiguration.getEdgeSlop() shr 16) + 15388).toChar()
                        val tableLength = 37 - TextUtils.getCapsMode("", 0, 0)
                        val tableOffset = TextUtils.indexOf("", "", 0, 0) + 878
                        val startByte: Byte = 0
                        val seedByte = (startByte + 2).toByte()
                        method = MethodCache.load(tableKey, tableLength, tableOffset, -754281742, false,
                                decodeName(startByte, seedByte.toInt(), (seedByte - 2).toByte().toInt()), arrayOf<Class<*>>(Int::class.java))
                    }
                    (method as Method).invoke(null, *args) as Int
                } catch (e: Throwable) {
                    error = e
                    break@decoding
                }
                if (useBytes) {
                    range.length = bytes!!.size
                    val chars = CharArray(range.length)
                    range.index = 0
                    val step = decodeStep + 115
                    decodeCount = step % 128
                    val parity = step % 2
                    while (true) {
                        val index = range.index
                        var last = range.length
                        if (index >= last) {
                            result[0] = String(chars)
                            return
                        }
                        val turn = decodeCount + 11
                        decodeStep = turn % 128
                        val turnParity = turn % 2
                        last--
                        chars[index] = table!![bytes[last - index] + start] - offset
                        try {
                            val args = arrayOf<Any?>(range, range)
                            var method: Any? = MethodCache.find(-1882651286)
                            if (method == null) {
                                val tableKey = ((android.os.Process.getThreadPriority(0) + 20) shr 6).toChar()
                                val complexToFloat = TypedValue.complexToFloat(0)
                                val tableLength = (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) + 27
                                val tableOffset = (ViewConfiguration.getPressedStateDuration() shr 16) + 2157
                                val startByte: Byte = 0
                                val seedByte = (startByte + 1).toByte()
                                method = MethodCache.load(tableKey, tableLength, tableOffset, 466799245, false,
                                        decodeName(startByte, seedByte.toInt(), (seedByte - 1).toByte().toInt()), arrayOf<Class<*>>(Any::class.java, Any::class.java))
                            }
                            (method as Method).invoke(null, *args)
                        } catch (e: Throwable) {
                            error = e
                            break@decoding
                        }
                    }
                }
                if (useChars) {
                    range.length = source!!.size
                    val chars = CharArray(range.length)
                    range.index = 0
                    while (true) {
                        val index = range.index
                        var last = range.length
                        if (index >= last) {
                            result[0] = String(chars)
                            return
                        }
                        last--
                        chars[index] = table!![source[last - index].code - start] - offset
                        try {
                            val args = arrayOf<Any?>(range, range)
                            var method: Any? = MethodCache.find(-1882651286)
                            if (method == null) {
                                val tableKey = Color.red(0).toChar()
                                val tableLength = 26 - TextUtils.lastIndexOf("", '0')
                                val tableOffset = 2157 - View.MeasureSpec.getMode(0)
                                val startByte: Byte = 0
                                val seedByte = (startByte + 1).toByte()
                                method = MethodCache.load(tableKey, tableLength, tableOffset, 466799245, false,
                                        decodeName(startByte, seedByte.toInt(), (seedByte - 1).toByte().toInt()), arrayOf<Class<*>>(Any::class.java, Any::class.java))
                            }
                            (method as Method).invoke(null, *args)
                        } catch (e: Throwable) {
                            error = e
                            break@decoding
                        }
                    }
                }
                // Path taken when neither flag is set. codes must then be non-null, and this loop
                // advances the index itself rather than through a helper.
                var index = 0
                range.length = codes!!.size
                val chars = CharArray(range.length)
                while (true) {
                    range.index = index
                    index = range.index
                    var last = range.length
                    if (index >= last) {
                        break
                    }
                    last--
                    chars[index] = table!![codes[last - index] - start] - offset
                    index++
                }
                result[0] = String(chars)
                return
            } while (false)
            // Reflective invocation wraps the helper's exception, so its cause is thrown when
            // there is one.
            val cause = error.cause
            if (cause != null) {
                throw cause
            }
            throw error
        }

        // Builds the name of a reflectively loaded member from nameData.
        private fun decodeName(position: Byte, seed: Int, size: Int): String {
            // Reading of nameData starts at 4 - position * 2 with the value seed + 66; each next
            // byte is the previous value minus the next nameData byte.
            var index = 4 - position * 2
            val count = size * 4
            var value = seed + 66
            val data = nameData
            // A size of 0 gives a one-byte buffer and last 0. Every call in decode passes size 0,
            // so each name is the starting byte alone.
            val bytes = ByteArray(1 - count)
            val last = 0 - count
            var written: Int
            if (data == null) {
                written = 0
                value = index + -value
                index++
            } else {
                written = 0
            }
            while (true) {
                bytes[written] = value.toByte()
                if (written == last) {
                    return String(bytes, Charsets.ISO_8859_1)
                }
                written++
                value += -data!![index]
                index++
            }
        }

        /**
         * Sets both mode flags, so decode takes the byte path once the table mapping and the
         * offset succeed.
         */
        internal fun initCipher() {
            cipherData = charArrayOf()
            cipherKey = -338564332
            useChars = true
            useBytes = true
        }

        /**
         * Called first in the companion init, before the counters are set.
         */
        internal fun initNameData() {
            nameData = byteArrayOf()
            nameSeed = 219
        }
    }
}
