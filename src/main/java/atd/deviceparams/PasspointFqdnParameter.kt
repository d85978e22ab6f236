/*
 * Supplies the Passpoint FQDN of the current Wi-Fi connection as a string parameter. getValue
 * rebuilds a system service name with decodeString and looks that name up on the application
 * context. When the service is a WifiManager with connection info, it returns that info's
 * passpointFqdn; otherwise it returns null. decodeString passes each character through two methods
 * that MethodResolver returns from its cache or resolves on a miss, then optionally rotates and
 * reverses the result. The companion's counters, toggles, key and name table are static state
 * shared by every instance and set once in the companion init block.
 */
package atd.deviceparams

import android.app.Application
import android.content.Context
import android.graphics.Color
import android.net.wifi.WifiManager
import android.text.AndroidCharacter
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import atd.decoding.DecodeCursor
import atd.reflect.MethodResolver
import java.lang.reflect.Method

/**
 * Holds only the application, which getValue uses as the Context for its system service lookup.
 */
class PasspointFqdnParameter(
    private val application: Application
) : StringParameterSource {

    companion object {
        /**
         * Byte table that buildName steps through when a name needs more than one byte; assigned
         * by initNameBytes during companion initialisation.
         */
        private var nameBytes: ByteArray? = null
        private var nameSeed: Int = 0
        /**
         * These counter and toggle pairs are reassigned as (other + constant) % 128 while the
         * methods run, so every value written stays within 0..127.
         */
        private var decodeCounter: Int = 0
        private var decodeToggle: Int = 0
        private var callCounter: Int = 0
        private var callToggle: Int = 0
        /**
         * Passed as the second argument, next to each shifted character code, to the first
         * reflective helper in decodeString.
         */
        private var decodeKey: Int = 0

        /**
         * Runs once when the companion is first loaded, so nameBytes and decodeKey are assigned
         * before any decodeString call reads them.
         */
        init {
            initNameBytes()
            decodeCounter = 0
            decodeToggle = 1
            callCounter = 0
            callToggle = 1
            decodeKey = -1452299948
        }

        // Rebuilds a string from the given characters through reflectively resolved helpers,
        // then rotates and optionally reverses the result.
        private fun decodeString(
            length: Int,
            source: String?,
            reverse: Boolean,
            rotation: Int,
            offset: Int,
            out: Array<Any?>
        ) {
            // source must be non-null and hold at least length characters, because every index
            // below length is read through the non-null assertion.
            val sourceChars = source?.toCharArray()
            // The loop never increments cursor.index itself; each pass relies on the helper
            // invoked with (cursor, cursor) to move it forward.
            val cursor = DecodeCursor()
            var chars = CharArray(length)
            cursor.index = 0
            val step = decodeCounter + 29
            decodeToggle = step % 128
            step % 2
            while (cursor.index < length) {
                val index = cursor.index
                val next = decodeCounter + 101
                decodeToggle = next % 128
                next % 2
                cursor.currentChar = sourceChars!![index]
                // Adds offset to the character code before mapping; for example, offset 266 on
                // code 65 gives 331.
                val shifted = (offset + cursor.currentChar.code).toChar()
                chars[index] = shifted
                val tableKey = decodeKey
                val mapped = try {
                    var method = MethodResolver.findCached(-1784794648)
                    if (method == null) {
                        // On a cache miss the resolve arguments come from platform calls:
                        // Color.argb(0, 0, 0, 0) is 0, and myPid() shr 22 is 0 for any pid below
                        // 2^22.
                        val c = (AndroidCharacter.getMirror('0').code - 48).toChar()
                        val a = 43 - (android.os.Process.myPid() shr 22)
                        val b = 615 - Color.argb(0, 0, 0, 0)
                        val base = -1
                        val above = base + 1
                        // With a scale of 0, buildName writes a single byte and returns before it
                        // reads nameBytes.
                        val name = buildName(base, above, above + 1)
                        val types = arrayOf<Class<*>?>(Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        method = MethodResolver.resolve(c, a, b, 25558543, false, name, types)
                    }
                    (method as Method).invoke(null, shifted.code, tableKey) as Char
                } catch (e: Throwable) {
                    // Reflective invoke wraps the helper's own exception in
                    // InvocationTargetException; rethrowing the cause surfaces that exception,
                    // falling back to the wrapper when there is no cause.
                    throw e.cause ?: e
                }
                chars[index] = mapped
                try {
                    var method = MethodResolver.findCached(-69680041)
                    if (method == null) {
                        val c = (9731 - View.MeasureSpec.makeMeasureSpec(0, 0)).toChar()
                        val a = 23 - Color.argb(0, 0, 0, 0)
                        val b = 658 - (android.os.Process.myTid() shr 22)
                        val base = -1
                        val above = base + 1
                        method = MethodResolver.resolve(c, a, b, 1875053488, false, buildName(base, above, above),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java))
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Rotates left by rotation. With chars "abcd" and rotation 1, copy[0..1) lands at the
            // end and copy[1..4) at the front, giving "bcda". A rotation larger than length makes
            // length - tail negative, and arraycopy throws.
            if (rotation > 0) {
                cursor.shift = rotation
                val copy = CharArray(length)
                System.arraycopy(chars, 0, copy, 0, length)
                val tail = cursor.shift
                System.arraycopy(copy, 0, chars, length - tail, tail)
                val head = cursor.shift
                System.arraycopy(copy, head, chars, 0, length - head)
            }
            // Builds a reversed copy; with length 4, position 0 takes chars[3]. The index again
            // advances only through the helper call.
            if (reverse) {
                val reversed = CharArray(length)
                cursor.index = 0
                while (cursor.index < length) {
                    val index = cursor.index
                    val next = decodeCounter + 51
                    decodeToggle = next % 128
                    next % 2
                    reversed[index] = chars[length - index - 1]
                    try {
                        var method = MethodResolver.findCached(-69680041)
                        if (method == null) {
                            val c = (9731 - (ViewConfiguration.getTapTimeout() shr 16)).toChar()
                            val a = 23 - ExpandableListView.getPackedPositionGroup(0L)
                            val b = 658 - (ViewConfiguration.getPressedStateDuration() shr 16)
                            val base = -1
                            val above = base + 1
                            method = MethodResolver.resolve(c, a, b, 1875053488, false, buildName(base, above, above),
                                arrayOf<Class<*>>(Any::class.java, Any::class.java))
                        }
                        (method as Method).invoke(null, cursor, cursor)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                chars = reversed
            }
            // The result is handed back through out[0] rather than returned.
            out[0] = String(chars)
        }

        // Builds the name of a reflectively resolved helper from nameBytes.
        private fun buildName(start: Int, scale: Int, seed: Int): String {
            // The output length is 1 - 4 * scale. The first byte is 98 - seed, reduced by (start +
            // 4) when nameBytes is null. Each later byte subtracts nameBytes[position] from the
            // previous value, starting at position start + 5. The bytes are read as ISO-8859-1,
            // one char per byte.
            var position = start + 4
            var value = 98 - seed
            val step = scale * 4
            val bytes = nameBytes
            val result = ByteArray(1 - step)
            val last = 0 - step
            var written = -1
            if (bytes == null) {
                written = -1
                value = -position + value
            }
            while (true) {
                written++
                result[written] = value.toByte()
                if (written == last) {
                    return String(result, Charsets.ISO_8859_1)
                }
                position++
                value = -bytes!![position] + value
            }
        }

        /**
         * Every buildName call in this file passes scale 0, so this table is never indexed.
         */
        private fun initNameBytes() {
            nameBytes = byteArrayOf()
            nameSeed = 18
        }
    }

    /**
     * Covers WifiManager.connectionInfo, which is deprecated.
     */
    @Suppress("DEPRECATION")
    override fun getValue(): String? {
        val context: Context = application
        // Color.argb(0, 0, 0, 0) is 0, so length is 4 and offset is 266.
        val length = Color.argb(0, 0, 0, 0) + 4
        // getKeyRepeatTimeout() returns milliseconds; for any value below 65536, shr 16 gives 0,
        // so rotation is 1.
        val rotation = (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 1
        val offset = Color.argb(0, 0, 0, 0) + 266
        val result = arrayOfNulls<Any>(1)
        decodeString(length, "", true, rotation, offset, result)
        val systemService = context.getSystemService((result[0] as String).intern())
        val manager: WifiManager?
        if (systemService is WifiManager) {
            val next = callToggle + 119
            callCounter = next % 128
            if (next % 2 != 0) {
                manager = systemService
                58 / 0
            } else {
                manager = systemService
            }
        } else {
            // Reached for a null service or an object of another type; getValue then returns null.
            manager = null
        }
        if (manager != null) {
            val next = callCounter + 59
            callToggle = next % 128
            next % 2
            val connectionInfo = manager.connectionInfo
            if (connectionInfo != null) {
                // Returned as-is; WifiInfo gives null here when the current network is not a
                // Passpoint network.
                val passpointFqdn = connectionInfo.passpointFqdn
                val after = callCounter + 85
                callToggle = after % 128
                after % 2
                return passpointFqdn
            }
        }
        // Null when there is no WifiManager or no current connection info.
        return null
    }
}
