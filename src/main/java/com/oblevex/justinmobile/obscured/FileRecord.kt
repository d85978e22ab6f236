/*
 * Holds a tagged record of mutable raw bytes, optional access rights and a secure flag. equals and
 * hashCode treat the byte array by content, not by reference. toString prints the tag, a dash, the
 * hex of the bytes and each right's name.
 */
package com.oblevex.justinmobile.obscured

class FileRecord(
    val identifier: TagId,
    var rawData: ByteArray,
    val accessRights: List<AccessRight>?,
    val secure: Boolean
) {
    val rawDataText: String
        get() = ByteUtils.hexEncoder.encode(rawData)



    override fun equals(other: Any?): Boolean {
        if (other == null) return false

        if (other !is FileRecord) return false

        if (this.identifier != other.identifier) return false

        if (!this.rawData.contentEquals(other.rawData)) return false

        // A null list equals only a null list; two non-null lists are compared with
        // Equality.listEquality.
        if ((this.accessRights == null && other.accessRights != null) || this.accessRights != null && other.accessRights == null) {
            return false
        }
        if (this.accessRights != null && other.accessRights != null) {
            if (!Equality.listEquality.compare(this.accessRights, other.accessRights)) {
                return false
            }
        }

        if (this.secure != other.secure) return false

        return true
    }

    override fun hashCode(): Int {
        var result = identifier.hashCode()
        // Hashes the array by content to agree with contentEquals in equals.
        result = 31 * result + rawData.contentHashCode()
        result = 31 * result + (accessRights?.hashCode() ?: 0)
        result = 31 * result + secure.hashCode()
        return result
    }

    override fun toString(): String {
        val sb = StringBuilder(identifier.toString() + "-" + rawDataText)
        // A null list adds nothing; each right appends text like " (READABLE)".
        for (right in accessRights.orEmpty()) {
            sb.append(" (").append(right.name).append(")")
        }

        return sb.toString()
    }

    enum class AccessRight(val value: Byte) {
        WRITE_WITHOUT_SECURITY(0x20.toByte()),
        READ_WITHOUT_SECURITY(0x10.toByte()),
        WRITABLE(0x08.toByte()),
        READABLE(0x04.toByte()),
        REMOVE_IF_ABSENT(0x02.toByte()),
        OVERWRITE_IF_PRESENT(0x01.toByte());
    }
}
