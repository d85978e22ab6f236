/*
 * Wraps a key tag number's bytes so that they match by content in sets and maps and sort by the
 * Long that toLong gives.
 */
package com.oblevex.justinmobile.obscured

/** A key tag's id: its tag number's bytes, equal by content and ordered by number. */
class TagId(val bytes: ByteArray) : Comparable<TagId> {
    override fun equals(other: Any?): Boolean = other is TagId && bytes.contentEquals(other.bytes)

    override fun hashCode(): Int = bytes.contentHashCode()

    override fun compareTo(other: TagId): Int = bytes.toLong().compareTo(other.bytes.toLong())

    override fun toString(): String = bytes.toHex()
}
