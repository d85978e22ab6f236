/*
 * Byte helpers for hex text, big-endian integers, byte order, concatenation and tag packing, plus
 * a list-equality check; each is a pure function returning a new string or array.
 */
package com.oblevex.justinmobile.obscured

internal object ByteUtils {
    val hexEncoder = HexEncoder

    /**
     * A negative byte prints as its unsigned value, so -1 gives "FF".
     */
    fun toHex(value: Byte): String = "%02X".format(value)

    fun toHex(bytes: ByteArray): String = bytes.joinToString("") { toHex(it) }

    /** Big-endian. */
    fun toLong(bytes: ByteArray): Long = bytes.fold(0L) { acc, b -> (acc shl 8) or (b.toLong() and 0xFF) }

    /** The bytes in reverse order (big-endian to little-endian and back). */
    fun transform(bytes: ByteArray): ByteArray = bytes.reversedArray()

    fun combine(first: ByteArray, second: ByteArray): ByteArray = first + second

    fun convert(value: Long) = Number(value)

    class Number(private val value: Long) {
        /** The tag number in as few big-endian bytes as it needs (at least one). */
        fun toTagBytes(): ByteArray {
            var n = value
            val out = ArrayList<Byte>()
            // do-while so that zero still yields one byte; ushr so that a negative value stops
            // after eight bytes. For example, 0x1234 gives 12 34.
            do {
                out.add(0, (n and 0xFF).toByte())
                n = n ushr 8
            } while (n != 0L)
            return out.toByteArray()
        }
    }

    object HexEncoder {
        fun encode(bytes: ByteArray): String = toHex(bytes)
    }
}

internal object TagPacker {
    /** [head] followed by [data]. */
    fun pack(head: Byte, data: ByteArray): ByteArray = byteArrayOf(head) + data
}

internal object Equality {
    val listEquality = ListEquality

    object ListEquality {
        /** Same elements in the same order. */
        fun compare(first: List<*>, second: List<*>): Boolean = first == second
    }
}
