/*
 * Declares the storage operations the consent core uses for sessions, consent solutions,
 * per-session consent choices and failed requests. Every operation reports success or failure
 * through a Result rather than by throwing.
 */
package com.belbebex.mobileconsents.core.data.cache

import com.belbebex.mobileconsents.core.data.network.dto.responses.ConsentSolutionResponse
import com.belbebex.mobileconsents.core.domain.entities.ConsentItem
import com.belbebex.mobileconsents.core.domain.entities.ConsentItemOption
import com.belbebex.mobileconsents.core.domain.entities.FailedRequest
import com.belbebex.mobileconsents.core.domain.entities.Session

internal interface DatabaseInterface {
    fun getSession(userId: String?): Result<Session>

    fun insertNewSession(session: Session): Result<Session>

    /**
     * Links an existing sessionId to userId and returns the resulting session.
     */
    fun convertToIdentifiedSession(sessionId: String, userId: String): Result<Session>

    fun insertNewConsentSolution(solution: ConsentSolutionResponse): Result<Unit>

    fun getLatestLocalizedSessionConsentItems(
        solutionId: String,
        sessionId: String,
        language: String,
    ): Result<List<*>>

    /**
     * On success, the result pairs the solution version with the saved items, localized to
     * language.
     */
    fun saveSessionConsentItems(
        sessionId: String,
        language: String,
        consentItems: List<ConsentItemOption>,
    ): Result<Pair<String, List<ConsentItem>>>

    /**
     * Stores or replaces the given failed requests.
     */
    fun insertNewFailedRequests(failedRequests: List<FailedRequest>): Result<Unit>

    fun deleteFailedRequests(sessionId: String, solutionId: String, solutionVersion: String): Result<Unit>
}
