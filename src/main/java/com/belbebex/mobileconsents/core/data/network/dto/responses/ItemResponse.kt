/*
 * Describes one consent item decoded from network JSON, with its per-language texts.
 */
package com.belbebex.mobileconsents.core.data.network.dto.responses

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The JSON key universalConsentItemId fills consentItemId; no field has a default, so each must be
 * present.
 */
@Serializable
internal data class ItemResponse(
    val translations: List<ConsentTranslationResponse>,
    @SerialName("universalConsentItemId") val consentItemId: String,
    val required: Boolean,
    val type: String
)
