package com.oblevex.justinmobile.obscured

/**
 * Each form maps to the byte held in value.
 */
enum class EncodingForm(val value: Byte) {
    Primitive(0x00.toByte()),
    Constructed(0x01.toByte());
}
