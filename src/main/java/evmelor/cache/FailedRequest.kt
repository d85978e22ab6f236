/*
 * Records one request tied to a session and a solution version, with a retry count and an
 * in-progress flag. Equality covers every field, so the same request with a changed retryCount or
 * inProgress is a different value.
 */
package evmelor.cache

class FailedRequest (
    val sessionId: String,
    val solutionId: String,
    val solutionVersion: String,
    val retryCount: Long,
    val inProgress: Boolean
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FailedRequest) return false

        if (sessionId != other.sessionId) return false
        if (solutionId != other.solutionId) return false
        if (solutionVersion != other.solutionVersion) return false
        // Long.hashCode folds the high and low 32 bits, so a retryCount of 3 contributes 3.
        if (retryCount != other.retryCount) return false
        if (inProgress != other.inProgress) return false

        return true
    }

    override fun hashCode(): Int {
        var result = sessionId.hashCode()
        result = 31 * result + solutionId.hashCode()
        result = 31 * result + solutionVersion.hashCode()
        result = 31 * result + retryCount.hashCode()
        // The flag adds 1 or 0 instead of Boolean.hashCode; this matches equals, so equal objects
        // still hash alike.
        result = 31 * result + (if (inProgress) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "FailedRequest(sessionId=$sessionId, solutionId=$solutionId, solutionVersion=$solutionVersion, retryCount=$retryCount, inProgress=$inProgress)"
    }
}
