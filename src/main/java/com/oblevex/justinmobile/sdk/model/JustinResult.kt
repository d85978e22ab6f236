package com.oblevex.justinmobile.sdk.model

import com.oblevex.justinmobile.sdk.common.OpResult

/**
 * Used to store the operation result
 * @property opResult: Operation result as defined in OpResult
 * @property auditTrailEvents: auditTrailEvents info
 */
class JustinResult(
        val opResult: Int,
        private var auditTrailEvents: String?
) {
    override fun toString(): String {
        // The group is derived from opResult, so leaving it out of equals and hashCode keeps them
        // consistent.
        return "JustinResult(opResult=$opResult, group=${OpResult.getGroup(opResult)}, auditTrailEvents=$auditTrailEvents)"
    }

    /**
     * Two results with the same opResult but different auditTrailEvents are not equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is JustinResult) return false

        if (opResult != other.opResult) return false
        if (auditTrailEvents != other.auditTrailEvents) return false

        return true
    }

    override fun hashCode(): Int {
        var result = opResult.hashCode()
        // Null events hash as 0, so two results with null events hash alike, matching equals.
        result = 31 * result + (auditTrailEvents?.hashCode() ?: 0)
        return result
    }


}
