/*
 * Carries one language's long and short consent texts, decoded from network JSON.
 */
package com.belbebex.mobileconsents.core.data.network.dto.responses

import kotlinx.serialization.Serializable

@Serializable
internal data class ConsentTranslationResponse(
    val language: String,
    val longText: String,
    val shortText: String,
)
