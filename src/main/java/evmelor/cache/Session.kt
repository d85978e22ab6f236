/*
 * Pairs a session id with an optional user id; equality and hashing cover both, and a null user id
 * adds 0 to the hash and matches only another null.
 */
package evmelor.cache

class Session (
    val id: String,
    val userId: String?
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Session) return false

        if (id != other.id) return false
        if (userId != other.userId) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + (userId?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "Session(id=$id, userId=$userId)"
    }
}
