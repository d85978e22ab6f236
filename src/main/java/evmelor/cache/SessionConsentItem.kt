/*
 * Records whether one session accepted one consent item, and when. Equality spans all four fields,
 * so the same session and item with a different answer or timestamp is a separate value.
 */
package evmelor.cache

class SessionConsentItem (
    val sessionId: String,
    val consentItemId: Long,
    val accepted: Boolean,
    val timestamp: Long
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SessionConsentItem) return false

        if (sessionId != other.sessionId) return false
        if (consentItemId != other.consentItemId) return false
        if (accepted != other.accepted) return false
        if (timestamp != other.timestamp) return false

        return true
    }

    override fun hashCode(): Int {
        var result = sessionId.hashCode()
        result = 31 * result + consentItemId.hashCode()
        // Adds 1 for accepted and 0 otherwise, staying consistent with the accepted comparison in
        // equals.
        result = 31 * result + (if (accepted) 1 else 0)
        result = 31 * result + timestamp.hashCode()
        return result
    }

    override fun toString(): String {
        return "SessionConsentItem(sessionId=$sessionId, consentItemId=$consentItemId, accepted=$accepted, timestamp=$timestamp)"
    }
}
