package com.belbebex.mobileconsents.core.data.network.dto.responses

import kotlinx.serialization.Serializable

/**
 * One version of a consent solution with its items, as the server sends it.
 */
@Serializable
internal data class ConsentSolutionResponse(
    val solutionId: String,
    val solutionVersion: String,
    val consentItems: List<ItemResponse>,
)
