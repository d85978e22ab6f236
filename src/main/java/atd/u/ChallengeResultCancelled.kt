/*
 * Reads one device setting through a ValueSource and reports it as a float result. getDeviceData
 * first has decode rebuild the setting's name from cipherData, using reflected helpers found
 * through MethodCache whose names come from decodeName. It then looks that name up and parses the
 * value. The companion object holds the tables, key and counters that all of this shares; its init
 * fills them once, before any call, and each run of getDeviceData or decode moves the counters on
 * modulo 128. A value that is missing, not numeric or negative ends in a NULL_OR_BLANK failure.
 */
package atd.u

import android.app.Application
import android.graphics.Color
import android.graphics.ImageFormat
import android.media.AudioTrack
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import atd.cipher.CipherCursor
import atd.reflection.MethodCache
import atd.system.SystemUtil
import atd.system.ValueSource
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import com.adyen.threeds2.internal.deviceinfo.parameter.getSDKAppID
import java.lang.reflect.Method

/**
 * Overrides getDeviceData of getSDKAppID; the ValueSource held in deviceTrigger is the only input
 * besides the decoded name.
 */
class ChallengeResultCancelled private constructor(application: Application, private val deviceTrigger: ValueSource) : getSDKAppID() {

    /**
     * Public entry point: builds the value source as a SystemUtil over the application.
     */
    constructor(application: Application) : this(application, SystemUtil(application))

    /**
     * Decodes the setting name, looks it up and returns its float value; every failed step falls
     * through to the single failure return at the end.
     */
    override fun getDeviceData(): DeviceParameterResult {
        val deviceTrigger = this.deviceTrigger
        val start = TextUtils.indexOf("", "", 0)
        val key = (-1 - ImageFormat.getBitsPerPixel(0)).toChar()
        // combineMeasuredStates(0, 0) is the OR of two zeros, so length is 10 and decode builds a
        // ten-character name.
        val length = 10 - View.combineMeasuredStates(0, 0)
        // decode returns nothing and writes the rebuilt string into result[0] instead, so a
        // one-slot array is passed for it.
        val result = arrayOfNulls<Any>(1)
        decode(start, key, length, result)
        // The decoded name is interned before the lookup; a null value skips straight to the
        // failure.
        val value = deviceTrigger.lookup((result[0] as String).intern())
        if (value != null) {
            // toFloatOrNull gives null for text that does not parse as a number, which also ends
            // in failure.
            var number: Float? = value.toFloatOrNull()
            if (number != null) {
                if (number >= 0.0f) {
                    // Only the counter step decides whether a non-negative number survives. With
                    // callStep at 101 after init, next is 118, which is even, so the number is
                    // kept and callCount ends at 98; an odd next would clear it. callStep is not
                    // changed here, so repeated calls take the same branch.
                    var step = callStep
                    val next = step + 17
                    callCount = next % 128
                    if (next % 2 == 0) {
                        step += 125
                        callCount = step % 128
                        val parity = step % 2
                    } else {
                        number = null
                    }
                } else {
                    // Negative numbers are turned into null and so report the same failure as a
                    // missing value.
                    number = null
                }
                if (number != null) {
                    return DeviceParameterResult.Success.FloatValue(number)
                }
            }
        }
        return DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.NULL_OR_BLANK)
    }

    companion object {

        /**
         * Byte table that decodeName reads as a chain of differences; set by initNameData.
         */
        private var nameData: ByteArray? = null

        /**
         * Masked with 5 to pick the seed byte passed to decodeName; 107 and 5 gives 1.
         */
        private var nameSeed = 0

        /**
         * Passed as the third argument to the second reflected helper for every character decoded.
         */
        private var cipherKey = 0L

        /**
         * Encoded characters; decode reads length entries of it beginning at start.
         */
        private var cipherData: CharArray? = null

        // Counters that drive the control-flow checks of the decoder and of getDeviceData.
        private var decodeCount = 0

        private var decodeStep = 0

        private var callCount = 0

        private var callStep = 0

        /**
         * Runs once, on first use of the class, so the tables and counters are ready before
         * getDeviceData. With callCount at 0 the closing step is 101, which is odd, so callStep
         * ends at 101.
         */
        init {
            nameSeed = 0
            initNameData()
            decodeCount = 0
            decodeStep = 1
            callCount = 0
            callStep = 1
            initCipher()
            Color.alpha(0)
            ViewConfiguration.getZoomControlsTimeout()
            ViewConfiguration.getMinimumFlingVelocity()
            val step = callCount + 101
            callStep = step % 128
            if (step % 2 == 0) {
                val unused = 4 / 0
            }
        }

        // Rebuilds a string from the cipher table through reflectively loaded helpers and stores it in result[0].
        private fun decode(start: Int, key: Char, length: Int, result: Array<Any?>) {
            // Two passes share this cursor: the first fills values through three reflected helpers
            // per character, and the second turns them into chars. Neither loop changes
            // cursor.index itself, so progress depends on the helper that takes the cursor twice.
            val cursor = CipherCursor()
            val values = LongArray(length)
            cursor.index = 0
            // Any throwable from a reflected call is stored here and the labelled loop is left, so
            // it is always set before the rethrow at the end.
            lateinit var error: Throwable
            decoding@ while (true) {
                val position = cursor.index
                if (position < length) {
                    val encodedChar = cipherData!![start + position]
                    val code: Long = try {
                        val args = arrayOf<Any?>(encodedChar.code)
                        // MethodCache.find is asked first; only when it returns null is the helper
                        // loaded, with these computed arguments and a name from decodeName.
                        var method: Any? = MethodCache.find(-1126199242)
                        if (method == null) {
                            val tableKey = (KeyEvent.getDeadChar(0, 0) + 47357).toChar()
                            val tableLength = TextUtils.getCapsMode("", 0, 0) + 33
                            val tableOffset = TextUtils.indexOf("", "", 0, 0) + 1135
                            val seedByte: Byte = 0
                            val sizeByte: Byte = seedByte
                            method = MethodCache.load(tableKey, tableLength, tableOffset, 683958225, false,
                                    decodeName(seedByte, sizeByte.toInt(), sizeByte), arrayOf<Class<*>>(Int::class.java))
                        }
                        (method as Method).invoke(null, *args) as Long
                    } catch (e: Throwable) {
                        error = e
                        break@decoding
                    }
                    // The second helper combines the first result with the position, cipherKey and
                    // the key's char code to get the stored value.
                    val index = cursor.index.toLong()
                    val secret = cipherKey
                    val mixed: Long = try {
                        val args = arrayOfNulls<Any>(4)
                        args[3] = key.code
                        args[2] = secret
                        args[1] = index
                        args[0] = code
                        var method: Any? = MethodCache.find(1956349949)
                        if (method == null) {
                            val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
                            val tableKey = (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1).toChar()
                            val tableLength = KeyEvent.getModifierMetaStateMask().toByte() + 38
                            val maxVolume = AudioTrack.getMaxVolume()
                            val tableOffset = 442 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)
                            val types = arrayOfNulls<Class<*>>(4)
                            val longType = Long::class.java
                            types[0] = longType
                            types[1] = longType
                            types[2] = longType
                            types[3] = Int::class.java
                            method = MethodCache.load(tableKey, tableLength, tableOffset, -528463846, false, "", types)
                        }
                        (method as Method).invoke(null, *args) as Long
                    } catch (e: Throwable) {
                        error = e
                        break@decoding
                    }
                    // Stored by position, which is the cursor.index read at the start of this
                    // step.
                    values[position] = mixed
                    try {
                        val args = arrayOf<Any?>(cursor, cursor)
                        var method: Any? = MethodCache.find(-1533317920)
                        if (method == null) {
                            val tableKey = TextUtils.indexOf("", "").toChar()
                            val tableLength = 23 - (ViewConfiguration.getJumpTapTimeout() shr 16)
                            val tableOffset = 2322 - (ViewConfiguration.getLongPressTimeout() shr 16)
                            val seedByte = (nameSeed and 5).toByte()
                            val sizeByte = (seedByte - 1).toByte()
                            method = MethodCache.load(tableKey, tableLength, tableOffset, 813736711, false,
                                    decodeName(seedByte, sizeByte.toInt(), sizeByte), arrayOf<Class<*>>(Any::class.java, Any::class.java))
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        error = e
                        break@decoding
                    }
                    val step = decodeStep + 25
                    decodeCount = step % 128
                    val parity = step % 2
                    continue
                }
                // Second pass: the cursor is reset to 0 and reused for the output.
                val chars = CharArray(length)
                cursor.index = 0
                while (true) {
                    val current = cursor.index
                    if (current >= length) {
                        result[0] = String(chars)
                        return
                    }
                    val step = decodeCount + 111
                    decodeStep = step % 128
                    val parity = step % 2
                    // toInt().toChar() keeps only the low 16 bits of the stored long, so 65601
                    // (0x10041) becomes 'A' (0x41).
                    chars[current] = values[current].toInt().toChar()
                    try {
                        val args = arrayOf<Any?>(cursor, cursor)
                        var method: Any? = MethodCache.find(-1533317920)
                        if (method == null) {
                            val actionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                            val tableKey = (1
                                    - (if (actionKeyTimeout < 0L) -1 else if (actionKeyTimeout == 0L) 0 else 1)).toChar()
                            val maxVolume = AudioTrack.getMaxVolume()
                            val tableLength = (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 22
                            val tableOffset = ((android.os.Process.getThreadPriority(0) + 20) shr 6) + 2322
                            val seedByte = (nameSeed and 5).toByte()
                            val sizeByte = (seedByte - 1).toByte()
                            method = MethodCache.load(tableKey, tableLength, tableOffset, 813736711, false,
                                    decodeName(seedByte, sizeByte.toInt(), sizeByte), arrayOf<Class<*>>(Any::class.java, Any::class.java))
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        error = e
                        break@decoding
                    }
                }
            }
            // Reflective invocation wraps the helper's own exception, so its cause is thrown when
            // there is one, and the caught throwable otherwise.
            val cause = error.cause
            if (cause != null) {
                throw cause
            }
            throw error
        }

        // Builds the name of a reflectively loaded member from nameData.
        private fun decodeName(seed: Byte, position: Int, size: Byte): String {
            val data = nameData
            // Bytes are written starting from the seed value, and each next one is the previous
            // value minus the next nameData byte, read from position * 4 + 4 onward.
            var index = position * 4 + 4
            var value = seed + 109
            val count = size * 4
            // size must be zero or negative for the buffer length to be positive. A size of 0
            // gives one byte and last 0, and size -1 gives five bytes. Every call in decode passes
            // size 0, so each name is the starting byte alone.
            val bytes = ByteArray(1 - count)
            val last = 0 - count
            var written: Int
            // When nameData is null, the start value is taken as index minus the seed value
            // instead.
            if (data == null) {
                value = index + -value
                index++
                written = 0
            } else {
                written = 0
            }
            while (true) {
                bytes[written] = value.toByte()
                if (written == last) {
                    // ISO-8859-1 maps each byte to the char with the same code.
                    return String(bytes, Charsets.ISO_8859_1)
                }
                val next = data!![index]
                written++
                value += -next
                index++
            }
        }

        /**
         * Called from the companion init after the counters are set, so cipherData exists before
         * decode can run.
         */
        internal fun initCipher() {
            cipherData = charArrayOf()
            cipherKey = 6880479010175986168L
        }

        /**
         * Called first in the companion init, so nameSeed is 107 before anything masks it.
         */
        internal fun initNameData() {
            nameData = byteArrayOf()
            nameSeed = 107
        }
    }
}
