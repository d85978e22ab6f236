/*
 * Each call returns a new one-byte array, so a caller may change its copy without touching anyone
 * else's. The named helpers are aliases of the numbered ones: iddAndAtTag gives the same byte as
 * firstRequiredTag, and likewise for the cipher key, key data, audit and R/W enable tags.
 */
package com.oblevex.justinmobile.obscured

/**
 * The key tags the SDK knows, by tag number (one byte each). The three required tags are kept
 * secure (raw, no access rights): the IDD (4 bytes) with the authentication token (12 bytes) that
 * a lock checks, the AES-128 cipher key that signs a lock's BLE nonce, and the key data kN (the
 * AES-128 key of an NFC session). The two writable tags are seeded empty in every key: the audit
 * the lock writes back and the R/W enable tag. Any other tag comes in a general-purpose tag: one
 * access-rights byte and the tag's own TLV.
 */
internal object KnownTags {
    fun firstRequiredTag() = byteArrayOf(0x01)

    fun secondRequiredTag() = byteArrayOf(0x02)

    fun thirdRequiredTag() = byteArrayOf(0x03)

    fun iddAndAtTag() = firstRequiredTag()

    fun cipherKeyTag() = secondRequiredTag()

    fun keyData() = thirdRequiredTag()

    fun firstWritableTag() = byteArrayOf(0x0A)

    fun secondWritableTag() = byteArrayOf(0x0B)

    fun audit() = firstWritableTag()

    fun rwEnable() = secondWritableTag()

    fun officeModeTag() = byteArrayOf(0x0C)

    fun generalPurposeTag() = byteArrayOf(0x10)
}
