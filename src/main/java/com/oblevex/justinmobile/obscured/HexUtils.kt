/*
 * Parses hex text two digits per byte, so "0a1B" gives 0A 1B; odd-length or non-hex text throws
 * IllegalArgumentException, and parseByte also throws unless there are exactly two digits.
 */
package com.oblevex.justinmobile.obscured

internal object HexUtils {
    /** True for an even number of hex digits (either case). */
    fun isHex(text: String): Boolean = text.length % 2 == 0 && text.all { Character.digit(it, 16) >= 0 }

    fun parseByte(text: String): Byte = parseHex(text).single()

    fun parseHex(text: String): ByteArray {
        if (!isHex(text)) throw IllegalArgumentException("Not hex data: $text")
        return ByteArray(text.length / 2) { text.substring(2 * it, 2 * it + 2).toInt(16).toByte() }
    }
}
