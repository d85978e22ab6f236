/*
 * Declares two suspend network calls for consents: one fetches a consent solution by its id, the
 * other sends a session's choices as JSON along with accepted items, language and solution
 * version.
 */
package com.belbebex.mobileconsents.core.data.network

import com.belbebex.mobileconsents.core.data.network.dto.responses.ConsentSolutionResponse
import com.belbebex.mobileconsents.core.domain.entities.Session

internal interface ConsentsApiInterface {

    suspend fun fetchConsents(solutionId: String): Result<ConsentSolutionResponse>

    /**
     * Returns a Result, so callers handle failure from the value.
     */
    suspend fun acceptConsents(
        session: Session,
        consentChoicesJson: String,
        solutionVersion: String,
        acceptedItems: List<String>,
        language: String,
        solutionId: String,
    ): Result<Unit>

}
