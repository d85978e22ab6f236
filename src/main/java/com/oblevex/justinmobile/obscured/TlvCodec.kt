/*
 * Converts between BER-TLV bytes and Tlv objects. decode reads elements one after another from an
 * offset to the end, and encode writes each Tlv's head, tag number, length and value in list
 * order. A constructed element's value is kept as raw bytes, not split.
 */
package com.oblevex.justinmobile.obscured

/**
 * BER-TLV: the first tag byte holds the class (2 bits), the form (1 bit) and a tag number below 31,
 * or 0x1F with the number following in base-128 bytes; the length is one byte below 0x80, else 0x8n
 * and n length bytes. E.g. Tlv(1, [AA]) (private, primitive) is C1 01 AA.
 */
internal class TlvCodec {
    fun decode(data: ByteArray): List<Tlv> = decode(data, 0)

    fun decode(data: ByteArray, offset: Int): List<Tlv> {
        val result = ArrayList<Tlv>()
        var i = offset
        // An empty array, or an offset at or past the end, gives an empty list.
        while (i < data.size) {
            val first = data[i++].toInt() and 0xFF
            var tag = (first and 0x1F).toLong()
            if (tag == 0x1FL) {
                tag = 0
                // Seven bits come from each byte while the high bit is set, e.g. 1F 81 48 gives 1,
                // then (1 shl 7) or 0x48 = 200.
                do {
                    val b = data[i++].toInt() and 0xFF
                    tag = (tag shl 7) or (b and 0x7F).toLong()
                } while (b and 0x80 != 0)
            }
            var length = data[i++].toInt() and 0xFF
            if (length >= 0x80) {
                // For example, 81 C8 gives 200 and 82 01 2C gives 300. The indefinite form 80 and
                // more than three length bytes are refused.
                val count = length and 0x7F
                if (count == 0 || count > 3) throw IllegalArgumentException("Unsupported TLV length")
                length = 0
                repeat(count) { length = (length shl 8) or (data[i++].toInt() and 0xFF) }
            }
            if (i + length > data.size) throw IllegalArgumentException("TLV value runs past the data")
            result.add(
                Tlv(TlvTagClass.entries[first ushr 6], EncodingForm.entries[(first ushr 5) and 1], tag, data.copyOfRange(i, i + length))
            )
            i += length
        }
        return result
    }

    fun encode(tlvs: List<Tlv>): ByteArray {
        val out = java.io.ByteArrayOutputStream()
        for (t in tlvs) {
            val head = (t.tlvClass.value.toInt() shl 6) or (t.contentType.value.toInt() shl 5)
            if (t.tag < 0x1F) {
                out.write(head or t.tag.toInt())
            } else {
                out.write(head or 0x1F)
                val groups = ArrayList<Int>()
                var n = t.tag
                do {
                    // Groups are prepended to keep the most significant first, e.g. tag 200 gives
                    // [1, 72] and is written as 81 48.
                    groups.add(0, (n and 0x7F).toInt())
                    n = n ushr 7
                } while (n != 0L)
                groups.forEachIndexed { k, g -> out.write(if (k < groups.size - 1) g or 0x80 else g) }
            }
            val length = t.getLength()
            when {
                // A bare length byte of 0x80 or above would read as a count of length bytes, so
                // 0x80 to 0xFF takes the 81 prefix.
                length < 0x80 -> out.write(length)
                length <= 0xFF -> { out.write(0x81); out.write(length) }
                else -> { out.write(0x82); out.write(length shr 8); out.write(length and 0xFF) }
            }
            out.write(t.value)
        }
        return out.toByteArray()
    }
}
