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
        savedSharesConsentChoiceJson: String,
        savedSpecialPurposeConsentChoiceJson: String,
        savedVendors: List<String>,
        savedLanguage: String,
        savedSolutionId: String,
    ): Result<Unit>

}
