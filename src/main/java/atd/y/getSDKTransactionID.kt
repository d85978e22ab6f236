/*
 * Reports a boolean device parameter. getDeviceData decodes a key name, asks the injected
 * parameter source for the value stored under that key, parses it as a boolean, and wraps the
 * outcome as a success or as a NULL_OR_BLANK failure. decryptString builds that key from the
 * companion's charTable by running each entry through helper methods fetched by numeric id from
 * atd.e.getMessageVersion. When that fetch returns null, the helper is built from name parameters,
 * including a name produced by buildName from stringTable. The companion init must fill charTable,
 * longKey and stringTable before any decoding, and all calls share the counter fields it resets.
 */
package atd.y

import android.app.Application
import android.graphics.Color
import android.graphics.ImageFormat
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import java.lang.reflect.Method

/**
 * The primary constructor is private, so callers pass only the Application and the parameter
 * source is always atd.s.getSDKAppID(application).
 */
class getSDKTransactionID private constructor(
    application: Application,
    private val parameterSource: atd.s.getDeviceData
) : com.adyen.threeds2.internal.deviceinfo.parameter.getSDKAppID() {

    constructor(application: Application) : this(
        application,
        atd.s.getSDKAppID(application)
    )

    /**
     * Success needs both the source lookup and the boolean parse to return non-null. A null from
     * either gives the same NULL_OR_BLANK failure, so callers cannot tell a missing key from an
     * unparseable value.
     */
    override fun getDeviceData(): DeviceParameterResult {
        val source = parameterSource
        // getBitsPerPixel for format 0 (ImageFormat.UNKNOWN) returns -1, so offset is 0.
        val offset = ImageFormat.getBitsPerPixel(0) + 1
        // The key repeat timeout is in milliseconds, so shr 16 gives 0 for any timeout under 65536
        // ms. Key is then char 45899 and length is 39.
        val key = ((ViewConfiguration.getKeyRepeatTimeout() shr 16) + 45899).toChar()
        val length = (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 39
        val decrypted = arrayOfNulls<Any>(1)
        decryptString(offset, key, length, decrypted)
        // The decoded name is interned before it is used as the lookup key; a null value skips
        // straight to the failure result.
        val value = source.AuthenticationRequestParameters((decrypted[0] as String).intern())
        if (value != null) {
            val step = indexNext + 81
            index = step % 128
            step % 2
            // A null result here is handled exactly like a missing value and falls through to the
            // failure below.
            val parsed = com.adyen.threeds2.internal.deviceinfo.parameter.getDeviceData.getSDKReferenceNumber(value)
            if (parsed != null) {
                val next = index + 19
                indexNext = next % 128
                next % 2
                return DeviceParameterResult.Success.BooleanValue(parsed)
            }
        }
        val failure = DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.NULL_OR_BLANK)
        val step = indexNext + 51
        index = step % 128
        step % 2
        return failure
    }

    /**
     * Has only a Byte constructor, and the companion init creates one instance.
     */
    class getSDKReferenceNumber private constructor() {
        constructor(marker: Byte) : this()
    }

    companion object {
        /**
         * buildName reads this table. When it is null, buildName shifts its start position and
         * seeds the first byte from the start and the length instead.
         */
        private var stringTable: ByteArray? = null
        private var stringTableOffset: Int = 0
        /**
         * lateinit, so decryptString throws UninitializedPropertyAccessException if it runs before
         * initCharTable.
         */
        private lateinit var charTable: CharArray
        /**
         * Passed as the seed argument to the second decoding helper for every character.
         */
        private var longKey: Long = 0
        /**
         * Stepped only by decryptString and kept in 0..127 by % 128; its parity picks the branch
         * in the first decoding loop.
         */
        private var counter = 0
        private var counterNext = 1
        /**
         * Stepped by getDeviceData and the init block, also kept in 0..127.
         */
        private var index = 0
        private var indexNext = 1

        /**
         * Both tables and longKey are set, and the counters are reset to 0 and 1, before anything
         * in this class can call decryptString.
         */
        init {
            initStringTable()
            counter = 0
            counterNext = 1
            index = 0
            indexNext = 1
            initCharTable()
            ExpandableListView.getPackedPositionGroup(0L)
            TextUtils.indexOf("", "", 0)
            ViewConfiguration.getKeyRepeatTimeout()
            getSDKReferenceNumber(0.toByte())
            val step = index + 7
            indexNext = step % 128
            step % 2
        }

        // Decodes a string from the character table; the helper methods are resolved reflectively.
        private fun decryptString(offset: Int, key: Char, length: Int, out: Array<Any?>) {
            // Nothing in this method increments state.getSDKAppID. The loop ends only because the
            // helper invoked with (state, state) advances it, so each pass handles one position.
            val state = atd.bb.ChallengeResultCancelled()
            // Holds one Long per output character until the second pass. A length of 0 gives an
            // empty string, and a negative length throws NegativeArraySizeException.
            val values = LongArray(length)
            state.getSDKAppID = 0
            val start = counter + 11
            counterNext = start % 128
            start % 2
            while (true) {
                val position = state.getSDKAppID
                if (position >= length) {
                    break
                }
                val branch = counter + 39
                counterNext = branch % 128
                // Both branches produce a value the same way, but they read charTable at different
                // indices. With offset 0 and position 3, the even branch reads charTable[0] and
                // the odd branch reads charTable[3].
                if (branch % 2 == 0) {
                    val tableChar = charTable[offset * position]
                    val mixed = try {
                        // The helper is fetched by numeric id. When that returns null, it is built
                        // from a name key, a length, an offset, a second id, a name from buildName
                        // and a single int parameter type. It maps the table char's code to a
                        // Long.
                        var method: Any? = atd.e.getMessageVersion.AuthenticationRequestParameters(-1126199242)
                        if (method == null) {
                            val nameKey = (KeyEvent.getDeadChar(0, 0) + 47357).toChar()
                            val nameLength = 32 - android.os.Process.getGidForName("")
                            val nameOffset = 1135 - View.combineMeasuredStates(0, 0)
                            val first: Byte = 0
                            val second: Byte = first
                            method = atd.e.getMessageVersion.getDeviceData(
                                nameKey, nameLength, nameOffset, 683958225, false,
                                buildName(first, second, second.toInt()), arrayOf<Class<*>?>(Int::class.javaPrimitiveType)
                            )
                        }
                        (method as Method).invoke(null, tableChar.code) as Long
                    } catch (e: Throwable) {
                        // Reflection wraps the helper's exception in InvocationTargetException, so
                        // its cause is rethrown. A Throwable with no cause is rethrown unchanged.
                        throw e.cause ?: e
                    }
                    val positionValue = state.getSDKAppID.toLong()
                    val seed = longKey
                    // The second helper combines the mixed value, the current position, longKey
                    // and the key char into the final character code.
                    val decoded = try {
                        var method: Any? = atd.e.getMessageVersion.AuthenticationRequestParameters(1956349949)
                        if (method == null) {
                            val nameKey = (android.os.Process.myPid() shr 22).toChar()
                            val minVolume = AudioTrack.getMinVolume()
                            val nameLength = (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 37
                            val nameOffset = Gravity.getAbsoluteGravity(0, 0) + 441
                            val longType = Long::class.javaPrimitiveType
                            method = atd.e.getMessageVersion.getDeviceData(
                                nameKey, nameLength, nameOffset, -528463846, false, "",
                                arrayOf<Class<*>?>(longType, longType, longType, Int::class.javaPrimitiveType)
                            )
                        }
                        (method as Method).invoke(null, mixed, positionValue, seed, key.code) as Long
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    values[position] = decoded
                    // This invocation advances state.getSDKAppID, the loop cursor.
                    try {
                        var method: Any? = atd.e.getMessageVersion.AuthenticationRequestParameters(-1533317920)
                        if (method == null) {
                            val nameKey = (ViewConfiguration.getEdgeSlop() shr 16).toChar()
                            val nameLength = (ViewConfiguration.getJumpTapTimeout() shr 16) + 23
                            val nameOffset = 2321 - TextUtils.indexOf("", '0', 0, 0)
                            val first: Byte = 0
                            val second: Byte = first
                            method = atd.e.getMessageVersion.getDeviceData(
                                nameKey, nameLength, nameOffset, 813736711, false,
                                buildName(first, second, (second + 1).toByte().toInt()),
                                arrayOf<Class<*>?>(Any::class.java, Any::class.java)
                            )
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                } else {
                    // The odd branch reads charTable[offset + position]; its ambient-value
                    // arithmetic is meant to rebuild the same helper lookup arguments as the even
                    // branch.
                    val tableChar = charTable[offset + position]
                    val mixed = try {
                        var method: Any? = atd.e.getMessageVersion.AuthenticationRequestParameters(-1126199242)
                        if (method == null) {
                            val nameKey = ((ViewConfiguration.getScrollBarSize() shr 8) + 47357).toChar()
                            val nameLength = 33 - (android.os.Process.myPid() shr 22)
                            val elapsedRealtime = SystemClock.elapsedRealtime()
                            val nameOffset = (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1) + 1134
                            val first: Byte = 0
                            val second: Byte = first
                            method = atd.e.getMessageVersion.getDeviceData(
                                nameKey, nameLength, nameOffset, 683958225, false,
                                buildName(first, second, second.toInt()), arrayOf<Class<*>?>(Int::class.javaPrimitiveType)
                            )
                        }
                        (method as Method).invoke(null, tableChar.code) as Long
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    val positionValue = state.getSDKAppID.toLong()
                    val seed = longKey
                    val decoded = try {
                        var method: Any? = atd.e.getMessageVersion.AuthenticationRequestParameters(1956349949)
                        if (method == null) {
                            val nameKey = (ViewConfiguration.getKeyRepeatDelay() shr 16).toChar()
                            val nameLength = ExpandableListView.getPackedPositionType(0L) + 37
                            val nameOffset = 441 - KeyEvent.keyCodeFromString("")
                            val longType = Long::class.javaPrimitiveType
                            method = atd.e.getMessageVersion.getDeviceData(
                                nameKey, nameLength, nameOffset, -528463846, false, "",
                                arrayOf<Class<*>?>(longType, longType, longType, Int::class.javaPrimitiveType)
                            )
                        }
                        (method as Method).invoke(null, mixed, positionValue, seed, key.code) as Long
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    values[position] = decoded
                    try {
                        var method: Any? = atd.e.getMessageVersion.AuthenticationRequestParameters(-1533317920)
                        if (method == null) {
                            val nameKey = KeyEvent.getDeadChar(0, 0).toChar()
                            val nameLength = View.MeasureSpec.getSize(0) + 23
                            val nameOffset = 2322 - KeyEvent.getDeadChar(0, 0)
                            val first: Byte = 0
                            val second: Byte = first
                            method = atd.e.getMessageVersion.getDeviceData(
                                nameKey, nameLength, nameOffset, 813736711, false,
                                buildName(first, second, (second + 1).toByte().toInt()),
                                arrayOf<Class<*>?>(Any::class.java, Any::class.java)
                            )
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            // The second pass needs the cursor in state reset to 0, and it relies on the same
            // advancing helper as the first pass.
            val chars = CharArray(length)
            state.getSDKAppID = 0
            while (true) {
                val position = state.getSDKAppID
                if (position >= length) {
                    // The result goes out through out[0], not a return value.
                    out[0] = String(chars)
                    return
                }
                // toInt().toChar() keeps only the low 16 bits. For example, 0x10041L becomes Int
                // 65601 and then char 0x0041.
                chars[position] = values[position].toInt().toChar()
                try {
                    var method: Any? = atd.e.getMessageVersion.AuthenticationRequestParameters(-1533317920)
                    if (method == null) {
                        val nameKey = (TextUtils.indexOf("", '0') + 1).toChar()
                        val nameLength = (ViewConfiguration.getTouchSlop() shr 8) + 23
                        val nameOffset = -16774894 - Color.rgb(0, 0, 0)
                        val first: Byte = 0
                        val second: Byte = first
                        method = atd.e.getMessageVersion.getDeviceData(
                            nameKey, nameLength, nameOffset, 813736711, false,
                            buildName(first, second, (second + 1).toByte().toInt()),
                            arrayOf<Class<*>?>(Any::class.java, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val step = counter + 111
                counterNext = step % 128
                step % 2
            }
        }

        // Builds a Latin-1 name from the string table.
        private fun buildName(first: Byte, second: Byte, third: Int): String {
            // The callers here pass first = second = 0. That gives start 4 and length 1, so the
            // loop stores one byte equal to third + 109 and returns before it reads the table.
            val start = second * 4 + 4
            var value = third + 109
            val length = 1 - first * 2
            val table = stringTable
            val bytes = ByteArray(length)
            var cursor: Int
            var position: Int
            // With no table, value becomes start - length and reading begins one byte later.
            if (table == null) {
                position = start + 1
                cursor = 0
                value = -length + start
            } else {
                cursor = 0
                position = start
            }
            while (true) {
                val nextCursor = cursor + 1
                // Each later byte is the previous value minus the next table byte. table!! is
                // reached only when length exceeds 1.
                bytes[cursor] = value.toByte()
                if (nextCursor == length) {
                    return String(bytes, Charsets.ISO_8859_1)
                }
                val next = table!![position]
                position++
                cursor = nextCursor
                value = -next + value
            }
        }

        /**
         * Called from the init block before any decoding; it sets both the char table and the seed
         * used for every character.
         */
        internal fun initCharTable() {
            charTable = charArrayOf()
            longKey = 287204841744177511L
        }

        /**
         * Called first in the init block so buildName has a table before any helper lookup.
         */
        internal fun initStringTable() {
            stringTable = byteArrayOf()
            stringTableOffset = 30
        }
    }
}
