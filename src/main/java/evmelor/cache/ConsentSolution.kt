/*
 * Identifies a solution by id, version and timestamp, with equality and hash codes over all three
 * fields, so the same id at another version or timestamp counts as a different value.
 */
package evmelor.cache

class ConsentSolution (
    val id: String,
    val version: String,
    val timestamp: Long
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ConsentSolution) return false

        if (id != other.id) return false
        if (version != other.version) return false
        if (timestamp != other.timestamp) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + version.hashCode()
        result = 31 * result + timestamp.hashCode()
        return result
    }

    override fun toString(): String {
        return "ConsentSolution(id=$id, version=$version, timestamp=$timestamp)"
    }
}
