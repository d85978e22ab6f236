package com.belbebex.mobileconsents.core.data.network

import com.belbebex.mobileconsents.core.domain.entities.Session

internal interface ConsentsApiInterface {

    suspend fun fetchConsents(siteId: String): Result<ConsentsResponse>

    /**
     * Returns a Result, so callers handle failure from the value, not only the Boolean.
     */
    suspend fun acceptConsents(
        session: Session,
        vendorId: String,
        policyId: String,
        consentsSource: List<ConsentResponse>,
        operatingSystem: String,
        deviceId: String
    ): Result<Boolean>

}
