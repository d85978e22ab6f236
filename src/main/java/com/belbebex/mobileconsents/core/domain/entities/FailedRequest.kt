/*
 * Holds session, solution and version strings plus a retry count.
 */
package com.belbebex.mobileconsents.core.domain.entities

data class FailedRequest(
    val sessionId: String,
    val solutionId: String,
    val solutionVersion: String,
    val retryCount: Long,
)
