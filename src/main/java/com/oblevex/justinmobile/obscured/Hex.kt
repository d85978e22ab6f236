/*
 * Extension functions that forward byte conversions to ByteUtils; the two hex forms are uppercased
 * after ByteUtils produces them.
 */
package com.oblevex.justinmobile.obscured

fun Byte.toHex(): String {
    return ByteUtils.toHex(this).uppercase()
}


fun ByteArray.toHex(): String {
    return ByteUtils.toHex(this).uppercase()
}

fun ByteArray.toLong(): Long {
    return ByteUtils.toLong(this)
}

fun ByteArray.transform(): ByteArray {
    return ByteUtils.transform(this)
}

fun ByteArray.combine(data: ByteArray): ByteArray {
    return ByteUtils.combine(this, data)
}
